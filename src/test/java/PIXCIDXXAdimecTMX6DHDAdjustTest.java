import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The TMX6-DHD adjust panel writes the trigger polarity into the grabber's PRINC bit 2 the same way
 * from the camera's state as from its widgets.
 */
public class PIXCIDXXAdimecTMX6DHDAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void cameraStateGivesTheWidgetsPolarity()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXAdimecTMX6DHDAdjust panel = (PIXCIDXXAdimecTMX6DHDAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 6676, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		AdimecTMX6DHDState camera = (AdimecTMX6DHDState) panel.camstate;
		for (int polarity = 0; polarity <= 1; polarity++) {
			camera.triggerPolarity = polarity;
			panel.widgetsToCameraAndFormat(camera, vidstate, null);
			int fromWidgets = vidstate.xcdxxformat.PRINC & 4;
			panel.cameraToFormatAndWidgets(camera, vidstate);
			assertEquals(fromWidgets, vidstate.xcdxxformat.PRINC & 4);
		}
	}
}
