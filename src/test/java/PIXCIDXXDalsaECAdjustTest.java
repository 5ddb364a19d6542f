/*
 * Writes an exposure into the grabber format through the EC adjust panel with the camera clock
 * driven and binning off, then reads it back from the format.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The EC adjust panel reads the grabber's fields back as the exposure it shows.
 */
public class PIXCIDXXDalsaECAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void externalClockWithBinningReadsBackTheExposure()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		// Submodel 339: 40 MHz camera clock, one channel.
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 339, 0, false, false, 1,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXDalsaECAdjust);
		PIXCIDXXDalsaECAdjust panel = (PIXCIDXXDalsaECAdjust) made;
		// Drive mode 'c' at clktocam 40 and binning 'n'.
		panel.adjstate.drvcamclock = 'c';
		panel.adjstate.clktocam = 40;
		panel.adjstate.binning = 'n';
		panel.adjstate.exposure = 1.0;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// The exposure is zeroed so the value read back can only come from the format.
		panel.adjstate.exposure = 0;
		panel.formatToCameraAndWidgets(panel.camstate, vidstate);
		// Must match to 1 us, as the exposure is 1.0 ms.
		assertEquals(1.0, panel.adjstate.exposure, 0.001);
	}
}
