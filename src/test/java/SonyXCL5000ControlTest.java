/*
 * Starts a scripted camera on a pseudo-terminal once for the class and stops it after all tests;
 * each test builds its own control through control(). One test runs the constraint check with no
 * partial scan and expects the binning unchanged, and the other connects a control to the scripted
 * camera and expects '-' as the trigger polarity.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the XCL-5000: a full check keeps a binning that no partial scan conflicts with,
 * and a negative trigger polarity is read back from a camera on a pseudo-terminal that answers
 * every command as RMEM reports it (TR:0,0, normal mode).
 */
public class SonyXCL5000ControlTest
{
	/**
	 * Python loop run by PtyCamera: it gathers bytes until a carriage return ends a command, then
	 * answers every command with the same TR:0,0 line and OK, whatever the command was; it stops
	 * after 30 s without input.
	 */
	static final String CAMERA =
		  "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'\\r' in buf:\n"
		+ "        line, buf = buf.split(b'\\r', 1)\n"
		+ "        os.write(master, b'TR:0,0\\r\\nOK\\r\\n')\n";

	static PtyCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		camera = new PtyCamera(CAMERA);
	}

	@AfterClass
	public static void stopCamera()
	{
		// Kills the script's process so it does not outlive the tests.
		camera.process.destroy();
	}

	static SonyXCL5000Control control()
	{
		return new SonyXCL5000Control(null, new SonyXCL5000State(), new CamLinkCOMSerialControlParms("EPX", 8),
			"Test", "5000", new CamLinkCOMSerialControl("EPX", 8), 0);
	}

	@Test
	public void fullCheckKeepsBinningWithoutPartialScan()
	{
		SonyXCL5000State state = new SonyXCL5000State();
		state.binning = 0x0102;
		state.partialscan = 0;
		control().setStateConstraints(null, state);
		assertEquals(0x0102, state.binning);
	}

	@Test
	public void negativeTriggerPolarityIsReadBack()
	{
		SonyXCL5000Control control = control();
		camera.connect(control);
		assertEquals('-', ((SonyXCL5000State) control.state).trigPolarity);
	}
}
