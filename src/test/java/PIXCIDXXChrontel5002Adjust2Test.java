import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The second 5002 adjust panel takes its raw data display setting from the data format it is
 * given.
 */
public class PIXCIDXXChrontel5002Adjust2Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void colorFormatTurnsRawDataDisplayOff()
	{
		Kpxvidstate saved = new Kpxvidstate();
		PIXCIDXXChrontel5002Adjust2 panel = new PIXCIDXXChrontel5002Adjust2(
			null, new Kxclib(), null, null, 1, 0, "");
		panel.adjstate.videomode = IntX.CCCC('C', '3', '0', 0);
		panel.adjstate.format = 8;
		panel.widgetsToCameraAndFormat(panel.camstate, saved, null);

		panel.adjstate.rawdata = 1;
		panel.formatToCameraAndWidgets(panel.camstate, saved);
		assertEquals(0, panel.adjstate.rawdata);
	}
}
