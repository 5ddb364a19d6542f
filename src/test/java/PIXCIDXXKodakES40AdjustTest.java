/*
 * Gets the ES-4.0/ES-2.0 panel from the factory in controlled trigger mode and sets a 10 ms
 * exposure. It applies the camera state to the format. The exsync count must use the ES-2.0 clock,
 * and the maximum frame rate must match that submodel exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The exposure count that the ES-4.0/ES-2.0 adjust panel programs into the frame grabber for an
 * ES-2.0 camera with the Toucan white balance, in 512-clock counts of the camera's 25 MHz clock.
 */
public class PIXCIDXXKodakES40AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void toucanSubmodelCountsTheExposureInTheES20Clock()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 809, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXKodakES40Adjust);
		PIXCIDXXKodakES40Adjust panel = (PIXCIDXXKodakES40Adjust) made;
		((KodakMegaplusState) panel.camstate).trigMode = IntX.CC('C', 'D');
		panel.adjstate.exposure = 10;
		// Only the camera state is applied here, so the count comes from the submodel's clock,
		// with no widget pass.
		panel.cameraToFormatAndWidgets(panel.camstate, vidstate);

		// 10 ms in counts of 512 / 25 MHz = 20.48 us is 488.3.
		assertEquals(488, vidstate.xcdxxformat.exsync & 0xFFFF);
		// The maximum frame rate is compared exactly, with no tolerance.
		assertEquals(10.8, panel.adjstate.maxframerate, 0.0);
	}
}
