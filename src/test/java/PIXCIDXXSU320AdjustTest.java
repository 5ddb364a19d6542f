/*
 * Applies the same SU320 camera settings twice: once to a fresh card and once to a card whose
 * blank count already holds a large value. Both passes must leave the same count, so nothing of
 * the earlier count may carry over.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The blank count that the SU320 adjust panel programs into the frame grabber when camera settings
 * are applied to a format that already holds a count from an earlier pass.
 */
public class PIXCIDXXSU320AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void cameraSettingsReplaceAnEarlierBlankCount()
	{
		PIXCIDXXSU320Adjust panel = (PIXCIDXXSU320Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 3329, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		SensorsUnlimited320Settings camera = (SensorsUnlimited320Settings) panel.camstate;
		// The internal or external switch is a character code, given as a number.
		camera.intext = 101;
		panel.adjstate.framerate = 29.8;
		Jpxcamcard fresh = new Jpxcamcard();
		panel.cameraToFormatAndWidgets(camera, new Jxcformat(), fresh, new Jpxvidmode(), new Jpxvidparm());
		Jpxcamcard earlier = new Jpxcamcard();
		// Puts an earlier count in the upper 16 bits, where the blank count lives.
		earlier.initialargs[1] = 0x7ffe << 16;
		panel.cameraToFormatAndWidgets(camera, new Jxcformat(), earlier, new Jpxvidmode(), new Jpxvidparm());

		// The unsigned shift keeps a set top bit from spreading sign bits into the compared count.
		assertEquals(fresh.initialargs[1] >>> 16, earlier.initialargs[1] >>> 16);
	}
}
