/*
 * Makes the SA4M15 adjust panel, programs an exposure long enough to need the halving, and checks
 * the halving flag and the exposure read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The SA4M15 panel halves both counts once, with a flag in PRINC bit 6, when either exceeds 16
 * bits, and reads the exposure back from the counts and that flag.
 */
public class PIXCIDXXDalsaSA4M15AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void halvedLongExposureReadsBackWhole()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 374, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXDalsaSA4M15Adjust);
		PIXCIDXXDalsaSA4M15Adjust panel = (PIXCIDXXDalsaSA4M15Adjust) made;
		DalsaSA4M15State camstate = new DalsaSA4M15State();
		camstate.exposuremode = IntX.CC('x', 's');
		// 3 s at 0.2 frames/s: about 117000 exposure counts of 25.6 us, halved once.
		panel.adjstate.exposure = 3000.0;
		panel.adjstate.framerate = 0.2;
		panel.widgetsToCameraAndFormat(camstate, vidstate, null);
		// The halving flag is PRINC bit 6, value 0x40.
		assertEquals(0x40, vidstate.xcdxxformat.PRINC & 0x40);
		panel.formatToCameraAndWidgets(camstate, vidstate);
		// Halving doubles the length of one count, so the read-back allows 1 ms.
		assertEquals(3000.0, panel.adjstate.exposure, 1.0);
	}
}
