/*
 * Gets the XCL-U1000 panel from the factory and sets pulse width trigger mode on a new camera
 * state. It writes a Controlled Exposure at 10 frames a second, then reads the format back. The
 * exposure must match within 1%.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * In pulse width mode the grabber's exposure pulse times the exposure: the panel writes the
 * Controlled Exposure as the pulse count and reads it back from there.
 */
public class PIXCIDXXSonyXCLU1000AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void pulseWidthExposureIsProgrammed()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 11521, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		// The class name is the failure message, so a wrong factory choice shows which panel came
		// back.
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXSonyXCLU1000Adjust);
		PIXCIDXXSonyXCLU1000Adjust panel = (PIXCIDXXSonyXCLU1000Adjust) made;
		// A new state is used instead of the panel's own, so only the pulse width mode set here
		// applies.
		SonyXCLU1000State camstate = new SonyXCLU1000State();
		camstate.triggerMode = 'p';

		panel.adjstate.exposure = 10000.0;
		panel.adjstate.framerate = 10.0;
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// The read-back takes the exposure from the pulse count that the write just set.
		panel.formatToCameraAndWidgets(camstate, vidstate);
		// The tolerance of 100 is 1% of the exposure, which covers rounding to whole pulse counts.
		assertEquals(10000.0, panel.adjstate.exposure, 100.0);
	}
}
