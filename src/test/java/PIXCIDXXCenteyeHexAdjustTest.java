import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The adjust panel of the Centeye Hex cameras, with the frame grabber's stand-in and no board.
 */
public class PIXCIDXXCenteyeHexAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void panelWithHooksSetAtOnceOpensTheSerialTerminal()
	{
		Kxclib pxlib = new Kxclib();
		pxlib.setImageObj(0, new VideoImageObj("video", ""));
		PIXCIDXXCenteyeHexAdjust panel = (PIXCIDXXCenteyeHexAdjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				pxlib, null, null, 8, 65301, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		try {
			assertNotNull(panel.dlg_serial);
		} finally {
			panel.dispose();
		}
	}
}
