/*
 * Checks two paths of the SA1M30. First, a panel from the capture and adjust dialog is made to
 * write the slowest allowed frame rate and then read it back from the format within 1%. Second, a
 * control is connected to a scripted pseudo-terminal camera whose replies fill the state during
 * download. The script answers the gcp command with a tap 1 gain of 300, answers any other
 * CR-ended line with the OK> prompt, and stops once 30 s pass with no input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The SA1M30 panel writes the exposure and frame period as 16-bit counts, one and three more than
 * the scaled times, and reads the frame rate back from them.
 */
public class PIXCIDXXDalsaSA1M30AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowestFrameRateKeepsItsPeriod()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 377, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXDalsaSA1M30Adjust);
		PIXCIDXXDalsaSA1M30Adjust panel = (PIXCIDXXDalsaSA1M30Adjust) made;
		DalsaSA1M30State camstate = new DalsaSA1M30State();
		camstate.exposuremode = IntX.CC('x', 's');
		panel.adjstate.exposure = 1.0;
		panel.adjstate.framerate = 30.0;
		// The first write, at 30 frames/s, fills the format before the constraints run against it.
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// The constraints raise a rate of 0 to the slowest one allowed, about 0.0047 frames/s.
		panel.adjstate.framerate = 0;
		panel.setMuiConstraints(camstate, vidstate);
		double slowest = panel.adjstate.framerate;
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// The read back runs with a 1024 by 1024 video size in index 1 of the format's dimensions.
		vidstate.vidformat.xviddim[1] = 1024;
		vidstate.vidformat.yviddim[1] = 1024;
		panel.formatToCameraAndWidgets(camstate, vidstate);
		assertEquals(slowest, panel.adjstate.framerate, slowest / 100);
	}

	@Test
	public void downloadMirrorsTapTwoAndDerivesTheGang() throws Exception
	{
		PtyCamera camera = new PtyCamera(
			  "buf = b''\n"
			+ "while select.select([master], [], [], 30)[0]:\n"
			+ "    buf += os.read(master, 1024)\n"
			+ "    while b'\\r' in buf:\n"
			+ "        line, buf = buf.split(b'\\r', 1)\n"
			+ "        if line == b'gcp':\n"
			+ "            os.write(master, b'Tap 1 Gain: 300\\r\\nOK>')\n"
			+ "        else:\n"
			+ "            os.write(master, b'OK>')\n");
		try {
			DalsaSA1M30Control control = new DalsaSA1M30Control(null, new DalsaSA1M30State(),
				new CamLinkCOMSerialControlParms("EPX", 8), "Test", "1M30",
				new CamLinkCOMSerialControl("EPX", 8), 0);
			camera.connect(control);
			DalsaSA1M30State state = (DalsaSA1M30State) control.getState();
			// The reply for Tap 1 lands in index 1 of the gain array, and the gang gain must come
			// out as that same 300.
			assertEquals(300, state.gain[1]);
			assertEquals(300, state.gaingang);
		} finally {
			// Destroying the process in finally ends the script even when an assertion or the
			// connect fails.
			camera.process.destroy();
		}
	}
}
