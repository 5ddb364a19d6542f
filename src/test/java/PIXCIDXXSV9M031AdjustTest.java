/*
 * Drives the 9M031 panel in Cont. TrigStart mode twice, first with a falling-edge trigger input
 * and then with a rising one. The second pass must clear the falling-edge bit that the first set.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the 9M031 adjust panel writes to the frame grabber in Cont. TrigStart mode when the trigger
 * input changes from the falling to the rising edge.
 */
public class PIXCIDXXSV9M031AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void risingEdgeAfterFallingClearsFallingEdgeBit()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXSV9M031Adjust panel = (PIXCIDXXSV9M031Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 10513, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		// Trigger mode and input hold character codes, given as numbers.
		panel.adjstate.trigmode = 23;
		panel.adjstate.triginput = 45;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);
		panel.adjstate.triginput = 43;
		// The same video state is reused, so PRINC still holds what the first pass wrote.
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// Bit 0x10 of PRINC is the falling-edge bit, and it must be clear after the rising-edge
		// pass.
		assertEquals(0, vidstate.xcdxxformat.PRINC & 0x10);
	}
}
