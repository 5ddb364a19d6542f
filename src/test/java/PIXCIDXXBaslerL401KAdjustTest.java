/*
 * Makes the L401K adjust panel, programs a short exposure at the slowest line rate in the
 * CC('l','x') mode, and checks the divider and the exsync count in the grabber format.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The exposure that the L401k adjust panel programs into the frame grabber, as exsync counts
 * with a power-of-two divider, in EXSYNC Level mode, where the pulse sets the exposure.
 */
public class PIXCIDXXBaslerL401KAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void exposureAtTheSlowestLineRateKeepsItsLength()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXBaslerL401KAdjust panel = (PIXCIDXXBaslerL401KAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 2367, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		BaslerL401KState camera = (BaslerL401KState) panel.camstate;
		camera.expMode = IntX.CC('l', 'x');
		// 100 us at the 0.001 Hz minimum line rate: the line period needs the largest divider.
		panel.adjstate.exposure = 100;
		panel.adjstate.linerate = 0.001;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// The divider is in PRINC bits 7 to 9; exsync is the low 16 bits.
		int divider = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		assertEquals(7, divider);
		// One count is 2^divider × 4 / 30 MHz, 17.07 us at divider 7; 100 us is 5.86 counts, so 6
		// counts give 102.4 us, inside the 5 us tolerance, while 5 counts would give 85.3 us.
		assertEquals(100.0, exsync * Math.pow(2, divider) * 4 / 30e6 * 1e6, 5.0);
	}
}
