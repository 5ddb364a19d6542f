/*
 * Starts PtyCamera with a script that answers each register read with a different byte, opens the
 * Falcon control's serial channel on its terminal, and checks that a query fails instead of
 * returning a value. The process is stopped after all the tests.
 */
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The Falcon control over the program's own RS-232 path, with a pseudo-terminal standing for a
 * camera whose register reads never agree: each read ("S E1 01 P") answers one more than the
 * last, and every other frame is acknowledged with "P".
 */
public class RaptorFalconControlTest
{
	/**
	 * Only a whole os.read result counts, so the four bytes 0x53 0xE1 0x01 0x50 must arrive in one
	 * read. n is masked to one byte, and the loop ends after 30 seconds with no input.
	 */
	static final String CAMERA =
		  "n = 0\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    d = os.read(master, 1024)\n"
		+ "    if d == b'S\\xe1\\x01P':\n"
		+ "        n += 1\n"
		+ "        os.write(master, bytes([n & 0xff]) + b'P')\n"
		+ "    else:\n"
		+ "        os.write(master, b'P')\n";

	static PtyCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		camera = new PtyCamera(CAMERA);
	}

	@AfterClass
	public static void stopCamera()
	{
		camera.process.destroy();
	}

	/**
	 * The timeout fails the test if query keeps retrying instead of giving up.
	 */
	@Test(timeout = 10000)
	public void registerReadsThatNeverAgreeEndInAnError() throws Exception
	{
		CamLinkCOMSerialControlParms parms = new CamLinkCOMSerialControlParms("EPX", 8);
		RaptorFalconControl control = new RaptorFalconControl(null, new RaptorFalconState("Falcon"), parms,
			"Test", "Falcon", new CamLinkCOMSerialControl("EPX", 8), "", 0);
		SerialControlParms port = control.getRS232Parms();
		port.open = 1;
		port.port = "\001" + camera.pty;
		// Opens rs232 directly, with the port name built as PtyCamera.connect builds it, and
		// requires the open to succeed before the query.
		assertTrue(control.rs232.open(port));
		try {
			// A value returned with no exception falls through to the AssertionError below.
			control.query(0x6F);
		} catch (SerialControlException expected) {
			return;
		}
		throw new AssertionError("no error");
	}
}
