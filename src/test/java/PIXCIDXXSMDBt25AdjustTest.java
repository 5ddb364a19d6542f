/*
 * Puts the Bt25 camera in free-running sync mode and sets single-shot trigger mode with no trigger
 * input. It then writes the widgets. The format's periodicity must stay at the free-running 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The capture periodicity that the Bt25 adjust panel sets when a widget changes while the camera
 * is free running.
 */
public class PIXCIDXXSMDBt25AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void widgetChangeInFreeRunKeepsFreeRunPeriodicity()
	{
		PIXCIDXXSMDBt25Adjust panel = (PIXCIDXXSMDBt25Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 2059, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		SMDBt25State camera = (SMDBt25State) panel.camstate;
		// The sync mode is a character code, given as a number.
		camera.syncMode = 105;
		panel.adjstate.trigmode = 's';
		panel.adjstate.triginput = 'n';
		Jxcformat format = new Jxcformat();
		panel.widgetsToCameraAndFormat(camera, format, new Jpxcamcard(), new Jpxvidmode(), new Jpxvidparm(), null);

		// Periodicity 1 shows that the free-running camera overrides the single-shot widget.
		assertEquals(1, format.pxform.periodic);
	}
}
