/*
 * Puts the TMC1000 camera in manual shutter and applies that state to a format and card. It then
 * runs a widget pass over the same objects. The grabber must stay in normal video with periodicity
 * 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The video mode the TMC1000 adjust panel writes to the frame grabber when a widget changes after
 * the camera's manual shutter has put it in normal mode.
 */
public class PIXCIDXXPulnixTMC1000AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void manualShutterStaysNormalModeAfterAWidgetChange()
	{
		PIXCIDXXPulnixTMC1000Adjust panel = (PIXCIDXXPulnixTMC1000Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1549, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		PulnixTMC1000State camera = (PulnixTMC1000State) panel.camstate;
		camera.shutterMode = 'M';
		Jxcformat format = new Jxcformat();
		Jpxcamcard card = new Jpxcamcard();
		// The camera pass must run first, since it is the manual shutter that picks normal mode.
		panel.cameraToFormatAndWidgets(camera, format, card, new Jpxvidmode(), new Jpxvidparm());
		// The widget pass gets the same format and card, so it rebuilds the words that the camera
		// pass left.
		panel.widgetsToCameraAndFormat(camera, format, card, new Jpxvidmode(), new Jpxvidparm(),
			null);

		// Bit 0x8 selects normal (not asynchronous) video, which runs at field periodicity 1.
		assertEquals(8, card.initialargs[0] & 8);
		// The periodicity is read from the format's pxform, where the widget pass writes it.
		assertEquals(1, format.pxform.periodic);
	}
}
