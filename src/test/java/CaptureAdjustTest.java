import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The capture and adjust dialog picks the adjust panel for a camera model as
 * XCAPCaptureAdjust2Dialog says, and a control of that panel sets the video state that it
 * would send to the frame grabber (here the stand-in, with no board).
 */
public class CaptureAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void orientationChoiceOfTheModelsPanelSetsTheVideoStatesRotation()
	{
		Kxclib xclib = new Kxclib();
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel panel = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			xclib, null, null, 8, 2407, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(panel.getClass().getName(), panel instanceof PIXCIDXXBaslerAviatorAdjust);

		panel.lst_orient.updateVar(5);
		panel.getMuiInput(null);
		panel.widgetsToCameraAndFormat(null, vidstate, null);
		assertEquals(111, vidstate.vidimage.rz.mode);
		assertEquals(5, vidstate.vidimage.rz.arg[0]);
	}

	@Test
	public void lenientProbeOfAKnownCameraReportsItsPanelTypeAndBuildsNone()
	{
		int[] subtype = new int[1];
		XCAPCaptureAdjustPanel panel = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 2407, 0, true, true, 0, null, subtype, null);
		assertNull(panel);
		assertEquals(PIXCIDXXBaslerAviatorAdjust.getAdjustPanelType(), subtype[0]);
	}
}
