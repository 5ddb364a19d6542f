/*
 * Builds a 4M60 adjust panel through the capture and adjust dialog, with no board, and checks two
 * things: the PRINC bits and field periodicity written for an externally timed exposure with a
 * rising-edge single-shot trigger, and how the camera control's constraints move the Camera Link
 * mode as the pixel rate changes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The frame mode that the 4M60 adjust panel gives the frame grabber when an edge trigger is
 * chosen in an external exposure mode.
 */
public class PIXCIDXXDalsa4M60AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void risingEdgeTriggerGivesSingleShotTriggeredFrames()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXDalsa4M60Adjust panel = (PIXCIDXXDalsa4M60Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 390, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		Dalsa4M60State camera = (Dalsa4M60State) panel.camstate;
		camera.exposuremode = IntX.CC('x', 's');
		// 115 and 43 are the character codes of 's' and '+'.
		panel.adjstate.trigmode = 115;
		panel.adjstate.triginput = 43;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// The mask 0x13 keeps PRINC bits 0, 1 and 4; the check wants bits 0 and 1 set and bit 4
		// clear.
		assertEquals(3, vidstate.xcdxxformat.PRINC & 0x13);
		assertEquals(2, vidstate.vidformat.is.fieldperiodicity);
	}

	@Test
	public void pixelRateMovesLinkModeToTheMatchingFamily()
	{
		PIXCIDXXDalsa4M60Adjust panel = (PIXCIDXXDalsa4M60Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 390, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		Dalsa4M60State camera = (Dalsa4M60State) panel.camstate;
		// Starts from a 'b' mode whose third code is 10; a rate of 260 must move it to ('m', 4, 8)
		// and a rate of 130 back to ('b', 2, 8), both in the state that is passed in.
		camera.camlinkmode = IntX.CCC('b', 2, 10);
		camera.pixelrate = 260;
		panel.pan_camctrl.setStateConstraints(panel.pan_camctrl.lst_pixelrate, camera);
		assertEquals(IntX.CCC('m', 4, 8), camera.camlinkmode);
		camera.pixelrate = 130;
		panel.pan_camctrl.setStateConstraints(panel.pan_camctrl.lst_pixelrate, camera);
		assertEquals(IntX.CCC('b', 2, 8), camera.camlinkmode);
	}
}
