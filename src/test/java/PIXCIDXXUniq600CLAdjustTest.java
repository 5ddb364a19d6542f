/*
 * Builds the Uniq CL panel for submodel 4885 through the dialog's factory, sets a trigger, then
 * changes the exposure and checks three PRINC bits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the Uniq CL adjust panel keeps in the frame grabber's trigger bits when a widget other than
 * the trigger widgets changes.
 */
public class PIXCIDXXUniq600CLAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void exposureChangeKeepsFallingEdgeTrigger()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXUniq600CLAdjust panel = (PIXCIDXXUniq600CLAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 4885, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		// 45 and 115 are the characters '-' and 's', the values the CS3910 test sets as
		// characters.
		panel.adjstate.triginput = 45;
		panel.adjstate.trigmode = 115;
		// The first call names the trigger input list as the changed widget and so sets the
		// trigger bits. The second names the exposure field, and all three bits under 0x13 must
		// still be set.
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.lst_triginput);
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.ni_exposure);

		assertEquals(0x13, vidstate.xcdxxformat.PRINC & 0x13);
	}
}
