import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The adjust panel of the Adimec 1000M family, with the frame grabber's stand-in and no board:
 * what it writes into the video state and reads back from it.
 */
public class PIXCIDXXAdimec1000MAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void edgeTriggerReadsBackAsContinuous()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		PIXCIDXXAdimec1000MAdjust panel = (PIXCIDXXAdimec1000MAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 6683, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], vidstate);
		((Adimec1000MState) panel.camstate).videoMode = IntX.CC('e', 'm');
		panel.lst_triginput.updateVar('+');
		panel.getMuiInput(null);
		panel.widgetsToCameraAndFormat(panel.camstate, vidstate, panel.lst_triginput);
		assertEquals(8, vidstate.vidformat.is.fieldperiodicity);

		panel.formatToCameraAndWidgets(panel.camstate, vidstate);
		assertEquals('c', panel.adjstate.trigmode);
		assertEquals(8, vidstate.vidformat.is.fieldperiodicity);
	}
}
