import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The A102k adjust panel reads the exposure back from a format with the format's own binning, in
 * EXSYNC Level mode where the grabber times the exposure.
 */
public class PIXCIDXXBaslerA102KAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	private static PIXCIDXXBaslerA102KAdjust makePanel(Kpxvidstate vidstate)
	{
		PIXCIDXXBaslerA102KAdjust panel = (PIXCIDXXBaslerA102KAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 2360, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		((BaslerA102KState) panel.camstate).expMode = IntX.CC('l', 'x');
		return panel;
	}

	@Test
	public void formatWithOtherBinningReadsBackItsExposure()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXBaslerA102KAdjust panel = makePanel(vidstate);
		BaslerA102KState camera = (BaslerA102KState) panel.camstate;
		// Horizontal binning by 2 doubles the length of a count.
		camera.binning = 0x201;
		panel.adjstate.exposure = 10000;
		panel.adjstate.framerate = 10;
		panel.cameraToFormatAndWidgets(camera, vidstate);

		camera.binning = 0x101;
		panel.formatToCameraAndWidgets(camera, vidstate);
		assertEquals(10000, panel.adjstate.exposure, 100);
	}

	@Test
	public void cameraChangeReplacesTheOldPrescale()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXBaslerA102KAdjust panel = makePanel(vidstate);
		BaslerA102KState camera = (BaslerA102KState) panel.camstate;
		// 10 s is 273000 counts of 1024 clocks at 28 MHz, so it takes a prescale of 3.
		panel.adjstate.exposure = 1000;
		panel.adjstate.framerate = 0.1;
		panel.cameraToFormatAndWidgets(camera, vidstate);
		// Binned by 2 the count is twice as long, so a prescale of 2 is enough.
		camera.binning = 0x201;
		panel.cameraToFormatAndWidgets(camera, vidstate);
		panel.formatToCameraAndWidgets(camera, vidstate);
		assertEquals(0.1, panel.adjstate.framerate, 0.001);
	}
}
