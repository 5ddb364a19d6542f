/*
 * Puts the TM6710 camera in manual shutter and applies that state to the format. A widget pass
 * then rebuilds the grabber words. Normal video mode must survive the rebuild.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * With the camera in manual shutter the TM6710 adjust panel runs the grabber in normal video mode;
 * a widget change rebuilds the grabber words and must keep that mode.
 */
public class PIXCIDXXPulnixTM6710AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void widgetChangeKeepsNormalVideoMode()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXPulnixTM6710Adjust panel = (PIXCIDXXPulnixTM6710Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1543, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		PulnixTM6710State camera = (PulnixTM6710State) panel.camstate;
		camera.shutterMode = 'M';
		// The camera pass comes first and sets the mode; the widget pass must not clear what it
		// set.
		panel.cameraToFormatAndWidgets(camera, vidstate);
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// Bit 8 of PRINC selects normal video; it must still be set after the rebuild.
		assertEquals(8, vidstate.xcdxxformat.PRINC & 8);
		// Normal video runs at field periodicity 1.
		assertEquals(1, vidstate.vidformat.is.fieldperiodicity);
	}
}
