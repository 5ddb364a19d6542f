/*
 * Makes the SA1M30 adjust panel, finds the slowest frame rate its constraints allow, and checks
 * that this rate survives a round trip through the grabber format.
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
		// First programs 1.0 ms exposure at 30 frames/s, so the format holds counts before the
		// rate is lowered.
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// The constraints raise a rate of 0 to the slowest one allowed, about 0.0047 frames/s.
		panel.adjstate.framerate = 0;
		panel.setMuiConstraints(camstate, vidstate);
		// About 0.0047 frames/s, a period of roughly 213 s.
		double slowest = panel.adjstate.framerate;
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// Entry [1] of both video dimensions is set to 1024 before reading back.
		vidstate.vidformat.xviddim[1] = 1024;
		vidstate.vidformat.yviddim[1] = 1024;
		panel.formatToCameraAndWidgets(camstate, vidstate);
		// The rate read back must be within 1% of the slowest rate.
		assertEquals(slowest, panel.adjstate.framerate, slowest / 100);
	}
}
