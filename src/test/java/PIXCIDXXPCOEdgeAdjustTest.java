/*
 * Drives the PCO edge panel at 0.25 Hz with a fixed camera clock, so the period needs scaled
 * counts. The prescale field must show two halvings, and the frame rate that the panel shows
 * afterwards must still be 0.25.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The frame rate that the PCO edge adjust panel shows and writes into the format after it turns
 * the rate into the grabber's counts and power-of-two scale.
 */
public class PIXCIDXXPCOEdgeAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowRateKeepsItsPeriodAfterScaling()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXPCOEdgeAdjust panel = (PIXCIDXXPCOEdgeAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 16385, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		PCOEdgeState camera = (PCOEdgeState) panel.camstate;
		// 25.6 us per count: a 4 s period is 156250 counts, so the counts are halved twice.
		panel.adjstate.camclock = 40e6;
		panel.adjstate.exposure = 10000;
		panel.adjstate.framerate = 0.25;
		// Trigger mode and input are given as character codes.
		panel.adjstate.trigmode = 99;
		panel.adjstate.triginput = 110;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// The prescale exponent lives in bits 0x380; a value of 2 is the two halvings that bring
		// 156250 under 16 bits.
		assertEquals(2, (vidstate.xcdxxformat.PRINC & 0x380) >> 7);
		// The panel writes back the rate rebuilt from the scaled counts, and it must still be
		// within 0.001 of 0.25.
		assertEquals(0.25, panel.adjstate.framerate, 0.001);
	}
}
