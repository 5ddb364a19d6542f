/*
 * Sets the STC-CL33 to a controlled integration at the widget's maximum and writes it. The
 * prescale must reach its largest value without spilling out of its field.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the STC-CL33 adjust panel writes to the frame grabber for a controlled integration at the
 * widget's maximum, where the counts need the largest prescale.
 */
public class PIXCIDXXSentechSTCCL33AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void longestIntegrationKeepsPrescaleInItsField()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXSentechSTCCL33Adjust panel = (PIXCIDXXSentechSTCCL33Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 11019, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		panel.adjstate.normal = 99;
		// The integration is 65536 counts times 128 steps: 16 bits of count and a prescale of 2^7.
		panel.adjstate.integration = 65536 * 128 * panel.adjstate.pixcistep;
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// A prescale of 7 in bits 0x380 is 0x380; the mask also takes bit 0x400 above the field,
		// which must stay clear.
		assertEquals(0x380, vidstate.xcdxxformat.PRINC & 0x780);
	}
}
