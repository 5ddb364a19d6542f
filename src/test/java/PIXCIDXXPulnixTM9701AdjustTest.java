/*
 * Applies TM9701 camera switches in asynchronous mode, with zero shutter and the integrating video
 * mode widget. The integrating mode bit must then be set in the card's first word.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The integrating video mode that the TM9701 adjust panel writes to the frame grabber when the
 * camera's switches are applied in asynchronous mode.
 */
public class PIXCIDXXPulnixTM9701AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void integratingModeSurvivesTheCameraSwitches()
	{
		PIXCIDXXPulnixTM9701Adjust panel = (PIXCIDXXPulnixTM9701Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1540, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		PulnixTM1000Settings camera = (PulnixTM1000Settings) panel.camstate;
		// Asynchronous switch, zero shutter and integrating video together select the integrating
		// path.
		camera.nrm_asy = 'a';
		camera.shutter = 0;
		panel.adjstate.videomode = 'i';
		Jxcformat format = new Jxcformat();
		Jpxcamcard card = new Jpxcamcard();
		panel.cameraToFormatAndWidgets(camera, format, card, new Jpxvidmode(), new Jpxvidparm());

		// Only bit 0x4000 is checked; the other bits of the word are left free.
		assertEquals(0x4000, card.initialargs[0] & 0x4000);
	}
}
