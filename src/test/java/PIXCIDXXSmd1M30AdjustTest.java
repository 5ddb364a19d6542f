/*
 * Builds 1M30 adjust panels through the capture and adjust dialog, with no board and the camera in
 * external sync, and checks what widgetsToCameraAndFormat writes to a fresh Jxcformat: the
 * periodicity for a rising-edge single shot, the timeout for a slow frame rate, and an exposure
 * under horizontal binning that reads back through formatToCameraAndWidgets.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the 1M30 adjust panel writes to the frame grabber with the camera in external sync.
 */
public class PIXCIDXXSmd1M30AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	private static PIXCIDXXSmd1M30Adjust makePanel(int submodel)
	{
		return (PIXCIDXXSmd1M30Adjust) XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, submodel, 0, false, false, 1,
			new String[] {"", "", ""}, new int[1], new Kpxvidstate());
	}

	/**
	 * Uses submodel 2051 with single-shot trigger mode, so only the trigger input and the frame
	 * rate differ from one call to the next.
	 */
	private static Jxcformat widgetsToFormat(int triginput, double framerate)
	{
		PIXCIDXXSmd1M30Adjust panel = makePanel(2051);
		SMD1M30State camera = (SMD1M30State) panel.camstate;
		camera.externalSync = true;
		panel.adjstate.trigmode = 's';
		panel.adjstate.triginput = triginput;
		panel.adjstate.framerate = framerate;
		Jxcformat format = new Jxcformat();
		panel.widgetsToCameraAndFormat(camera, format, new Jpxcamcard(), new Jpxvidmode(),
			new Jpxvidparm(), null);
		return format;
	}

	@Test
	public void risingEdgeSingleShotIsTriggeredPeriodicity()
	{
		// The '+' rising-edge input must give a periodicity of 2.
		assertEquals(2, widgetsToFormat('+', 15).pxform.periodic);
	}

	/**
	 * 40 units of 100 ms is 4 s, which covers two 2 s frames.
	 */
	@Test
	public void halfHertzTimeoutCoversTwoFrames()
	{
		// 0.5 Hz is 2 s a frame; the timeout counts 100 ms units.
		assertEquals(40, widgetsToFormat('n', 0.5).timeout);
	}

	@Test
	public void exposureUnderANewBinModeReadsBack()
	{
		PIXCIDXXSmd1M30Adjust panel = makePanel(2058);
		SMD1M30State camera = (SMD1M30State) panel.camstate;
		camera.externalSync = true;
		camera.externalIntegrate = true;
		// Horizontal binning by 2 halves the 1M30P's camera clock.
		camera.binMode = 258;
		panel.adjstate.exposure = 10;
		Jxcformat format = new Jxcformat();
		Jpxcamcard card = new Jpxcamcard();
		panel.widgetsToCameraAndFormat(camera, format, card, new Jpxvidmode(), new Jpxvidparm(),
			null);
		// With the widget's exposure zeroed, a value of 10 can only come back from the format and
		// card, within 0.03.
		panel.adjstate.exposure = 0;
		panel.formatToCameraAndWidgets(camera, format, card, new Jpxvidmode(), new Jpxvidparm());
		assertEquals(10, panel.adjstate.exposure, 0.03);
	}
}
