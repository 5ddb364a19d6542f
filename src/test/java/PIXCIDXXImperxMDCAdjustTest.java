/*
 * Gets the MDC panel from the dialog's factory and sets a 12-bit depth. It writes the widgets into
 * the camera state and format, then applies that camera state to the format again. The depth in
 * the first pixel-bits entry must still be 12 after the second pass.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The bit depth that the MDC adjust panel keeps when the chosen depth is written to the camera
 * state and the camera state is applied to the format again.
 */
public class PIXCIDXXImperxMDCAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void twelveBitDepthSurvivesTheCameraState()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		// The factory picks the panel class from its arguments; the cast fails if another class
		// comes back.
		PIXCIDXXImperxMDCAdjust panel = (PIXCIDXXImperxMDCAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 10241, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		panel.adjstate.bits = 12;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// The second pass reads only from the camera state, so it shows whether that state carried
		// the chosen depth.
		panel.cameraToFormatAndWidgets(panel.camstate, vidstate);

		assertEquals(12, vidstate.vidformat.dat.pixbits[0][0][0]);
	}
}
