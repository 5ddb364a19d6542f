/*
 * Makes the CL-C adjust panel with trigger mode 112 and trigger input 110, converts exposure and
 * line rate into the grabber format, and checks the line rate written back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * In EXSYNC & PRIN mode with no trigger input the CL-C panel paces the lines itself: the line
 * period is the exposure, the pickup time after it and the readout overhead.
 */
public class PIXCIDXXDalsaCLCXAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowLineRateIsKept()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 316, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXDalsaCLCXAdjust);
		// Fails on an assertion naming the class instead of a ClassCastException if the factory
		// gives another panel class.
		PIXCIDXXDalsaCLCXAdjust panel = (PIXCIDXXDalsaCLCXAdjust) made;
		panel.adjstate.trigmode = 112;
		panel.adjstate.triginput = 110;
		// 0.1 ms exposure in a 1 ms line.
		panel.adjstate.exposure = 0.1;
		panel.adjstate.linerate = 1000.0;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		// A 1000 lines/s rate is a 1 ms line; the written-back rate must stay within 1%, 10
		// lines/s.
		assertEquals(1000.0, panel.adjstate.linerate, 10.0);
	}
}
