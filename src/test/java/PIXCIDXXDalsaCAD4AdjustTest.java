/*
 * Makes the CAD4 adjust panel, sets controlled mode with a slow frame rate, and checks that the
 * conversion to the grabber format writes back the same rate.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The frame rate that the CAD4 adjust panel keeps in controlled mode, where the frame grabber
 * times the exposure and the gap after it.
 */
public class PIXCIDXXDalsaCAD4AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowControlledRateIsKept()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXDalsaCAD4Adjust panel = (PIXCIDXXDalsaCAD4Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 258, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		// 10 ms exposures at 1 frame per second: the gap is far longer than the readout.
		panel.adjstate.control = 'c';
		panel.adjstate.trigmode = 's';
		panel.adjstate.triginput = 'n';
		panel.adjstate.exposure = 10;
		panel.adjstate.framerate = 1.0;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// The rate must come back within 1% of 1 frame per second.
		assertEquals(1.0, panel.adjstate.framerate, 0.01);
	}
}
