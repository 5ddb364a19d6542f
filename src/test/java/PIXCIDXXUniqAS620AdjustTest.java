/*
 * Builds the AS620 panel for submodel 4920 through the dialog's factory and checks the trigger
 * mode and the EXSYNC bit after a trigger mode change.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the AS620 adjust panel writes to the frame grabber when Cont. TrigStart is chosen with an
 * edge trigger input.
 */
public class PIXCIDXXUniqAS620AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void trigStartWithRisingEdgeSetsStartBit()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXUniqAS620Adjust panel = (PIXCIDXXUniqAS620Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 4920, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		panel.adjstate.triginput = '+';
		panel.adjstate.trigmode = 0x17;
		// Passing dox_trigmode makes the call handle a change of the trigger mode widget with mode
		// 0x17 and a '+' input.
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.dox_trigmode);

		// The chosen mode must be kept as it was set, not replaced, while bit 0x40 of EXSYNC is
		// set.
		assertEquals(0x17, panel.adjstate.trigmode);
		assertEquals(0x40, vidstate.xcdxxformat.EXSYNC & 0x40);
	}
}
