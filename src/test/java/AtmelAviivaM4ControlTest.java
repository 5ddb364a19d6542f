/*
 * Checks that AtmelAviivaM4Control, opened against a scripted pseudo-terminal camera, parses the
 * settings dump that camera returns into its state, the last entry included.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The camera control reads its settings over the program's own RS-232 path, with a
 * pseudo-terminal standing for the camera: a small process answers "!=3" with "name=value"
 * entries, each ended by a carriage return, then ">OK", and acknowledges every other command.
 */
public class AtmelAviivaM4ControlTest
{
	/**
	 * Python source for the camera process, with lines ending at carriage return. The "!=3" dump
	 * lists seven entries before ">OK", with "syn=2" last, so a parser that stops at the prompt
	 * must still take it. Other "!=" queries get "0", and everything else gets only ">OK". The
	 * process ends after 30 seconds without input.
	 */
	static final String CAMERA =
		  "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'\\r' in buf:\n"
		+ "        line, buf = buf.split(b'\\r', 1)\n"
		+ "        if line == b'!=3':\n"
		+ "            os.write(master, b'ga1=350\\rout=1\\rouf=1\\rcls=0\\rmod=0\\rint=5000\\rsyn=2\\r>OK\\r')\n"
		+ "        elif line.startswith(b'!='):\n"
		+ "            os.write(master, b'0\\r>OK\\r')\n"
		+ "        else:\n"
		+ "            os.write(master, b'>OK\\r')\n";

	static PtyCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		camera = new PtyCamera(CAMERA);
	}

	@AfterClass
	public static void stopCamera()
	{
		// Stops the camera process if it is still running.
		camera.process.destroy();
	}

	@Test
	public void everyReportedSettingIsReadIncludingTheLast() throws Exception
	{
		AtmelAviivaM4Control control = new AtmelAviivaM4Control(null, new AtmelAviivaM4State(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "M4",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		AtmelAviivaM4State state = (AtmelAviivaM4State) control.getState();
		assertEquals(5.0, state.exposure, 1e-9);
		// "syn=2", the last entry of the reply, is the programmed trigger.
		assertEquals(IntX.CC('t', 'p'), state.syncMode);
	}
}
