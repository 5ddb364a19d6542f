/*
 * Writes a falling-edge trigger input through the second ES-1.0 panel, then reads it back from the
 * trigger bits in the video state.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The second ES-1.0 adjust panel reads its trigger input back from the trigger bits that it
 * writes into the video state.
 */
public class PIXCIDXXKodakES10Adjust2Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void fallingEdgeTriggerIsReadBackFromTheFormat()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXKodakES10Adjust2 panel = new PIXCIDXXKodakES10Adjust2(
			null, new Kxclib(), null, null, 0, 792, "");
		((KodakMegaplusState) panel.camstate).trigMode = IntX.CC('T', 'R');
		panel.adjstate.triginput = '-';
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, null);

		// The input is changed first, so the check passes only if formatToCameraAndWidgets sets it
		// again from the format.
		panel.adjstate.triginput = 'b';
		panel.formatToCameraAndWidgets(panel.camstate, vidstate);
		assertEquals('-', panel.adjstate.triginput);
	}
}
