import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The driver assistant's advanced options, read back from their widgets into the driver
 * parameters: an option the user turns off leaves its bit cleared. The advanced panel is built
 * with the advanced button and an assistant mode together.
 */
public class XXLIBOpenDriverAssistDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test(timeout = 60000)
	public void uncheckedIoctlDirectOptionClearsItsBit() throws Exception
	{
		XCLIBOpenDriverAssist dialog = new XCLIBOpenDriverAssist(null, null,
			Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEADVANCEDBUTTON, false);
		try {
			XXLIBOpenDriverAssistDialog.AdvancedPanel adv = dialog.subAdvanced;
			adv.drvparms.wt = 0x200;
			adv.gon_winioctldirect.updateVar(0);
			Method getMuiInput = adv.getClass().getDeclaredMethod("getMuiInput");
			getMuiInput.setAccessible(true);
			getMuiInput.invoke(adv);
			assertEquals(0, adv.drvparms.wt & 0x200);
		} finally {
			dialog.dispose();
		}
	}

	@Test(timeout = 60000)
	public void advancedButtonWithOpenErrorModeBuildsTheDialog()
	{
		XCLIBOpenDriverAssist dialog = new XCLIBOpenDriverAssist(null, null, Kxclib.xclibsOffline,
			XXLIBOpenDriverAssistDialog.MODEADVANCEDBUTTON | XXLIBOpenDriverAssistDialog.MODEOPENERROR, false);
		dialog.dispose();
	}
}
