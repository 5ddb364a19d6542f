/*
 * Makes the TR adjust panel and checks that a line rate is written back as programmed and that an
 * exposure with an external camera clock at half speed is read back from the format.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The TR adjust panel turns exposure and line rate into the grabber's fields, writes back the line
 * rate those fields give, and reads the fields back as the exposure it shows.
 */
public class PIXCIDXXDalsaTRAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/**
	 * Every test needs the camera's sync mode CC('x','l') and trigger mode 'p', so the helper sets
	 * both before returning the panel.
	 */
	private static PIXCIDXXDalsaTRAdjust makePanel(Kpxvidstate vidstate)
	{
		// Submodel 348: 25 MHz camera clock, one channel.
		XCAPCaptureAdjustPanel panel = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 348, 0, false, false, 1,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(panel.getClass().getName(), panel instanceof PIXCIDXXDalsaTRAdjust);
		PIXCIDXXDalsaTRAdjust tr = (PIXCIDXXDalsaTRAdjust) panel;
		((DalsaTR31State) tr.camstate).syncMode = IntX.CC('x', 'l');
		tr.adjstate.trigmode = 'p';
		return tr;
	}

	@Test
	public void lineRateIsWrittenBackInLinesPerSecond()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXDalsaTRAdjust panel = makePanel(vidstate);
		panel.adjstate.exposure = 1.0;
		// 1.0 ms exposure at 500 lines/s, a 2 ms line.
		panel.adjstate.linerate = 500;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// Written back within 0.5 lines/s, 0.1%.
		assertEquals(500.0, panel.adjstate.linerate, 0.5);
	}

	@Test
	public void externalClockAtHalfSpeedReadsBackTheExposure()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXDalsaTRAdjust panel = makePanel(vidstate);
		// Drive mode 'c', clktocam 25 and speed 2.
		panel.adjstate.drvcamclock = 'c';
		panel.adjstate.clktocam = 25;
		panel.adjstate.speed = 2;
		panel.adjstate.exposure = 1.0;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// The exposure is zeroed so the value read back can only come from the format.
		panel.adjstate.exposure = 0;
		panel.formatToCameraAndWidgets(panel.camstate, vidstate);
		assertEquals(1.0, panel.adjstate.exposure, 0.001);
	}
}
