/*
 * Makes the Q650 adjust panel and checks that refreshing its constraints leaves an in-range frame
 * rate unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* The Q650 adjust panel keeps a chosen frame rate when it refreshes its constraints. */
public class PIXCIDXXBiophQ650AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void frameRateInsideItsRangeStays()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		// The cast is not checked first, so a wrong panel class from the factory fails here with a
		// ClassCastException.
		PIXCIDXXBiophQ650Adjust panel = (PIXCIDXXBiophQ650Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 5121, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		panel.adjstate.framerate = 10;
		panel.setMuiConstraints(panel.camstate, vidstate);
		// Only the rate is checked, and a tolerance of 1e-9 allows no adjustment.
		assertEquals(10.0, panel.adjstate.framerate, 1e-9);
	}
}
