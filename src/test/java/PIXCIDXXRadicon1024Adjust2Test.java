/*
 * Writes a falling-edge trigger through the second Radicon panel, where an edge forces single
 * shot. It then reads the format back into the panel.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The second Radicon adjust panel reads an edge trigger back from the format it writes, where
 * the edge forces single shot.
 */
public class PIXCIDXXRadicon1024Adjust2Test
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
		PIXCIDXXRadicon1024Adjust2 panel = new PIXCIDXXRadicon1024Adjust2(
			null, new Kxclib(), null, null, 1, 0, "");
		panel.adjstate.triginput = '-';
		// The trigger input widget is passed as the changed widget, so the panel takes its
		// trigger-input path.
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.lst_triggerinput);

		// The input is changed before reading back, so the check passes only if it comes from the
		// format.
		panel.adjstate.triginput = 'b';
		panel.formatToCameraAndWidgets(panel.camstate, vidstate);
		assertEquals('-', panel.adjstate.triginput);
	}
}
