/*
 * Gets the 6M3 panel from the factory and applies a camera state with a 0.5 s frame period under
 * internal sync. The format's frame rate must become 20 frames per 10 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Under internal sync the camera's frame period sets the frame rate, and with it the frame count
 * per 10 seconds that the panel writes to the format.
 */
public class PIXCIDXXSmd6M3AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void cameraFramePeriodSetsTheRate()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 2056, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		// The class name is the failure message, so a wrong factory choice shows which panel came
		// back.
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXSmd6M3Adjust);
		PIXCIDXXSmd6M3Adjust panel = (PIXCIDXXSmd6M3Adjust) made;
		// A new state is used instead of the panel's own, so only the frame period set here drives
		// the rate.
		SMD6M3State camstate = new SMD6M3State();

		// A 0.5 s frame period is 20 frames in 10 seconds.
		camstate.framePeriod = 500000.0;
		panel.cameraToFormatAndWidgets(camstate, vidstate);
		// The rate is stored as a frame count over a number of seconds; both entries are checked,
		// because 2/1 would be the same rate in another form.
		assertEquals(20, vidstate.vidformat.is.framerate[0]);
		assertEquals(10, vidstate.vidformat.is.framerate[1]);
	}
}
