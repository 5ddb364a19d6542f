/*
 * Puts the TM1400 camera in async shutter mode and sets the video mode, trigger input and trigger
 * mode widgets. It then writes them to the format. An edge-triggered single shot must give a field
 * periodicity of 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the TM1400 adjust panel writes to the frame grabber for an edge-triggered single shot, with
 * the camera in async shutter mode, where the board controls the exposure.
 */
public class PIXCIDXXPulnixTM1400AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void risingEdgeSingleShotIsTriggeredPeriodicity()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXPulnixTM1400Adjust panel = (PIXCIDXXPulnixTM1400Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1551, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		PulnixTM1400State camera = (PulnixTM1400State) panel.camstate;
		// Shutter, video and trigger fields hold character codes, given here as numbers.
		camera.shutterMode = 65;
		panel.adjstate.videomode = 97;
		panel.adjstate.triginput = 43;
		panel.adjstate.trigmode = 115;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// A periodicity of 2 is the value expected for a triggered single shot; a free-running
		// capture would read 1.
		assertEquals(2, vidstate.vidformat.is.fieldperiodicity);
	}
}
