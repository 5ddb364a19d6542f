/*
 * Makes the L100k adjust panel, runs exposure and line rate through the grabber format and back,
 * and checks that the exposure shown survives. One round trip is at the range's top and one
 * follows a change of the camera's output mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The L100k panel turns exposure and line rate into the grabber's counts and prescaler, and reads
 * them back as the exposure it shows; in EXSYNC Level mode the grabber times the exposure.
 */
public class PIXCIDXXBaslerL100kAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	private static PIXCIDXXBaslerL100kAdjust makePanel(Kpxvidstate vidstate)
	{
		XCAPCaptureAdjustPanel panel = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 2342, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(panel.getClass().getName(), panel instanceof PIXCIDXXBaslerL100kAdjust);
		return (PIXCIDXXBaslerL100kAdjust) panel;
	}

	/**
	 * CC('l','x') is the exposure mode the test class comment calls EXSYNC Level, in which the
	 * grabber times the exposure.
	 */
	private static BaslerL100kState levelMode()
	{
		BaslerL100kState camstate = new BaslerL100kState();
		camstate.expMode = IntX.CC('l', 'x');
		return camstate;
	}

	@Test
	public void longestExposureIsProgrammedWhole()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXBaslerL100kAdjust panel = makePanel(vidstate);
		BaslerL100kState camstate = levelMode();
		// The top of the exposure range: 65536 ticks of 0.2 us times the prescaler's 2^7.
		double longest = Math.pow(2.0, 16) * Math.pow(2.0, 7) * 4.0 / 20.0;

		panel.ni_exposure.updateVar(longest);
		panel.ni_linerate.updateVar(0.5);
		panel.getMuiInput(null);
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		panel.formatToCameraAndWidgets(camstate, vidstate);
		// The tolerance is 0.1%, about 1678 us.
		assertEquals(longest, panel.adjstate.exposure, longest / 1000);
	}

	@Test
	public void cameraChangeReplacesTheOldPrescaler()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXBaslerL100kAdjust panel = makePanel(vidstate);
		BaslerL100kState camstate = levelMode();

		// 20 ms is 100000 ticks at one pixel per clock, so it takes a prescaler of 1.
		panel.ni_exposure.updateVar(20000.0);
		panel.ni_linerate.updateVar(40.0);
		panel.getMuiInput(null);
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// At two pixels per clock the tick is twice as long, so no prescaler is needed.
		camstate.outputMode = 512 + 10;
		// Rebuilds the format from the changed camera state, then reads it back as the exposure
		// shown.
		panel.cameraToFormatAndWidgets(camstate, vidstate);
		panel.formatToCameraAndWidgets(camstate, vidstate);
		assertEquals(20000.0, panel.adjstate.exposure, 1.0);
	}
}
