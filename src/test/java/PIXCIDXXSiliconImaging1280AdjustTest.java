/*
 * Writes a 0.1 Hz triggered frame rate on the 1280 panel, whose counts are halved to fit 16 bits.
 * It then reads the rate back from the format it wrote.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * A slow triggered frame rate, whose counts the 1280 adjust panel halves to fit 16 bits, read back
 * from the format it wrote.
 */
public class PIXCIDXXSiliconImaging1280AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowFrameRateReadsBackFromFormat()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXSiliconImaging1280Adjust panel = (PIXCIDXXSiliconImaging1280Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 7173, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		SiliconImaging1280State camera = (SiliconImaging1280State) panel.camstate;
		// The video mode is a character code, given as a number.
		camera.videoMode = 115;
		panel.adjstate.framerate = 0.1;
		panel.cameraToFormatAndWidgets(camera, vidstate);
		// The rate is taken after the write, since the panel may round it to what the halved
		// counts can hold.
		double written = panel.adjstate.framerate;
		panel.formatToCameraAndWidgets(camera, vidstate);

		// The read-back must match that rate within 1%.
		assertEquals(written, panel.adjstate.framerate, written / 100);
	}
}
