/*
 * Sets a 10 ms exposure at 10 frames a second on the Microvista panel and writes it to the
 * grabber. The exsync count is then turned back into time through its power-of-two prescale and
 * the camera clock.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The exposure that the Microvista adjust panel programs into the frame grabber as exsync counts
 * with a power-of-two prescale.
 */
public class PIXCIDXXIntevacMicrovistaAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void exsyncCarriesTheControlledExposure()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXIntevacMicrovistaAdjust panel = (PIXCIDXXIntevacMicrovistaAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 16641, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		// 10 ms of exposure in a 100 ms period.
		panel.adjstate.exposure = 10;
		panel.adjstate.framerate = 10;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// Bits 0x380 of PRINC hold the prescale exponent, a 3-bit field from 0 to 7.
		int prescale = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		// One count is 1024 camera clocks; the product below is in seconds and is turned into ms
		// by 1e3.
		double tick = 1024.0 / panel.adjstate.camclock;
		// The tolerance of 0.1 ms allows for the rounding of the count and the prescale.
		assertEquals(10.0, exsync * Math.pow(2, prescale) * tick * 1e3, 0.1);
	}
}
