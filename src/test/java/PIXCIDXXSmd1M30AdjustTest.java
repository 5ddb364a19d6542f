/*
 * Builds 1M30 panels in external sync and writes their trigger and frame rate widgets into a new
 * format. It checks the periodicity for a rising-edge single shot and the timeout for a slow frame
 * rate.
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

	/**
	 * A new panel and format are built on every call, so the cases share no state.
	 */
	private static Jxcformat widgetsToFormat(int triginput, double framerate)
	{
		PIXCIDXXSmd1M30Adjust panel = (PIXCIDXXSmd1M30Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 2051, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		SMD1M30State camera = (SMD1M30State) panel.camstate;
		// External sync is the mode being checked; every call sets it.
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
		// An edge trigger with single shot gives periodicity 2.
		assertEquals(2, widgetsToFormat('+', 15).pxform.periodic);
	}

	@Test
	public void halfHertzTimeoutCoversTwoFrames()
	{
		// 0.5 Hz is 2 s a frame; the timeout counts 100 ms units.
		assertEquals(40, widgetsToFormat('n', 0.5).timeout);
	}
}
