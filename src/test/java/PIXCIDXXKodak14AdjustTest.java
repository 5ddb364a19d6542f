import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The counts that the Megaplus 1.4 adjust panel programs into the frame grabber when the grabber
 * times the exposure: the exposure count and the rest of the frame period, in 512-clock lines.
 */
public class PIXCIDXXKodak14AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void veryShortControlledExposureKeepsTheMinimumFramePeriod()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		XCAPCaptureAdjustPanel made = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 808, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		assertTrue(made.getClass().getName(), made instanceof PIXCIDXXKodak14Adjust);
		PIXCIDXXKodak14Adjust panel = (PIXCIDXXKodak14Adjust) made;
		((KodakMegaplus14Settings) panel.camstate).trigmode = IntX.CC('C', 'D');
		// 0.1 ms is under 2 lines of 51.2 us, below the 8-line minimum exposure.
		panel.adjstate.exposure = 0.1;
		panel.adjstate.framerate = panel.adjstate.frameratemax;
		panel.adjstate.triginput = 'n';
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		double line = 512 / panel.adjstate.camclock;
		// The rest of the period still covers one period at the maximum frame rate.
		assertEquals(Math.ceil(1 / panel.adjstate.frameratemax / line),
			vidstate.xcdxxformat.prin & 0xFFFF, 0.0);
		assertEquals(0, (vidstate.xcdxxformat.PRINC & 0x380) >> 7);
	}

	@Test
	public void lastGainPositionStoresItsLabel()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXKodak14Adjust panel = (PIXCIDXXKodak14Adjust) XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
			new Kxclib(), null, null, 8, 808, 0, false, false, 0,
			new String[] {"", "", ""}, new int[1], vidstate);
		// The fifth and last knob position is labelled +18dB.
		assertEquals(1, panel.pan_camctrl.com_gain.applyToComponent("EcapRotaryPanel", "Gain", 0,
			new Object[] {new RefFlintVar(4)}, 1));
		assertEquals(18, ((KodakMegaplus14Settings) panel.pan_camctrl.getCameraState()).gain);
	}
}
