/*
 * Makes the SP adjust panel and checks that a line rate is written back as programmed and that an
 * exposure with an external camera clock at half speed is read back from the format.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The SP adjust panel turns exposure and line rate into the grabber's counts, writes back the line
 * rate those counts give, and reads the counts back as the exposure it shows.
 */
public class PIXCIDXXDalsaSPAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	private static PIXCIDXXDalsaSPAdjust makePanel(Kpxvidstate vidstate)
	{
		// Submodel 328: 30 MHz camera clock, one channel.
		XCAPCaptureAdjustPanel panel = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 328, 0, false, false, 1,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(panel.getClass().getName(), panel instanceof PIXCIDXXDalsaSPAdjust);
		return (PIXCIDXXDalsaSPAdjust) panel;
	}

	@Test
	public void lineRateIsWrittenBackInLinesPerSecond()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXDalsaSPAdjust panel = makePanel(vidstate);
		// trigprin 112 with 0.1 ms exposure at 5000 lines/s, a 200 us line.
		panel.adjstate.trigprin = 112;
		panel.adjstate.exposure = 0.1;
		panel.adjstate.linerate = 5000;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// Written back within 1 line/s.
		assertEquals(5000.0, panel.adjstate.linerate, 1.0);
	}

	@Test
	public void externalClockAtHalfSpeedReadsBackTheExposure()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXDalsaSPAdjust panel = makePanel(vidstate);
		// Drive mode 99, clktocam 30 and speed 2.
		panel.adjstate.drvcamclock = 99;
		panel.adjstate.clktocam = 30;
		panel.adjstate.speed = 2;
		panel.adjstate.exposure = 1.0;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// The exposure is zeroed so the value read back can only come from the format.
		panel.adjstate.exposure = 0;
		panel.formatToCameraAndWidgets(panel.camstate, vidstate);
		assertEquals(1.0, panel.adjstate.exposure, 0.001);
	}
}
