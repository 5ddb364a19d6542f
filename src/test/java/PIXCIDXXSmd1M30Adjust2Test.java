import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The second 1M30 adjust panel, for the 1M30P in external sync and integration, reads back the
 * exposure it writes to the frame grabber.
 */
public class PIXCIDXXSmd1M30Adjust2Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void exposureUnderANewBinModeReadsBack()
	{
		PIXCIDXXSmd1M30Adjust2 panel = new PIXCIDXXSmd1M30Adjust2(
			null, new Kxclib(), null, null, 0x41, 2058, "");
		SMD1M30State camera = (SMD1M30State) panel.camstate;
		camera.externalSync = true;
		camera.externalIntegrate = true;
		// Horizontal binning by 2 halves the camera clock.
		camera.binMode = 258;
		panel.adjstate.exposure = 10;
		Jxcformat format = new Jxcformat();
		Jpxcamcard card = new Jpxcamcard();
		panel.widgetsToCameraAndFormat(camera, format, card, new Jpxvidmode(), new Jpxvidparm(),
			null);

		panel.adjstate.exposure = 0;
		panel.formatToCameraAndWidgets(camera, format, card, new Jpxvidmode(), new Jpxvidparm());
		assertEquals(10, panel.adjstate.exposure, 0.03);
	}
}
