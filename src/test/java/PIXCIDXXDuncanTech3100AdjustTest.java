/*
 * Makes the 3100 adjust panel with trigger mode 108, converts integration and a slow frame rate
 * into the grabber format, and checks that a shift is used and the written-back rate matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The 3100 adjust panel turns integration and frame rate into tick counts with a shift, and
 * writes back the frame rate those counts give.
 */
public class PIXCIDXXDuncanTech3100AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowFrameRateIsWrittenBackWithTheShift()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 518, 0, false, false, 1,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXDuncanTech3100Adjust);
		PIXCIDXXDuncanTech3100Adjust panel = (PIXCIDXXDuncanTech3100Adjust) made;
		DuncanTech3100State camera = (DuncanTech3100State) panel.camstate;
		camera.triggerMode = 108;
		// A 10 s frame period is far more ticks than 16 bits hold, so the counts are shifted.
		panel.adjstate.integration = 0.01;
		panel.adjstate.framerate = 0.1;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);
		// The shift is in PRINC bits 7 to 9 (mask 0x380), nonzero when the counts had to be scaled
		// down.
		assertTrue((vidstate.xcdxxformat.PRINC & 0x380) != 0);
		// The rate written back from the shifted counts must be within 0.0001 frames/s of 0.1.
		assertEquals(0.1, panel.adjstate.framerate, 0.0001);
	}
}
