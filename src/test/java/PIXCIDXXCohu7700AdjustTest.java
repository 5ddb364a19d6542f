import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The trigger input that the 7700 adjust panel reads back from a format it wrote, and the
 * panel's copy of the exposure mode list, which hands its choice to the camera control.
 */
public class PIXCIDXXCohu7700AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void risingEdgeTriggerIsReadBack()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXCohu7700Adjust panel = (PIXCIDXXCohu7700Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1029, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		panel.adjstate.trigmode = 's';
		panel.adjstate.triginput = 43;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		panel.adjstate.trigmode = 'c';
		panel.adjstate.triginput = 110;
		panel.formatToCameraAndWidgets(panel.camstate, vidstate);

		assertEquals(43, panel.adjstate.triginput);
		assertEquals('s', panel.adjstate.trigmode);
	}

	@Test
	public void exposureModeListIsHandedToTheCameraControl()
	{
		PIXCIDXXCohu7700Adjust panel = (PIXCIDXXCohu7700Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1029, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		// The list calls its notifee with three arguments, as on a user's pick of Low Speed.
		panel.lst_exposureMode.updateVar(102);
		panel.muiAction(panel.lst_exposureMode, new RefIntVar(102), null);

		assertEquals(102, ((Cohu7700Control) panel.pan_camctrl).lst_exposureMode.getTheVar().get());
	}
}
