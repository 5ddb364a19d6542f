import static org.junit.Assert.assertEquals;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The driver assistant's advanced options, read back from their widgets into the driver
 * parameters: an option the user turns off leaves its bit cleared. The advanced panel is built
 * with the advanced button and an assistant mode together. The frame server feature keeps the
 * sizes a user enters.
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

	@Test(timeout = 60000)
	public void frameServerMinWidthStepsUpFromItsValue() throws Exception
	{
		XCLIBOpenDriverAssist dialog = new XCLIBOpenDriverAssist(null, null,
			Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEADVANCEDBUTTON, false);
		try {
			dialog.driver.isWindows = true;	// the frame server's inputs are laid out on Windows
			XXLIBOpenDriverAssistDialog.FrameServerDriver fs = dialog.new FrameServerDriver(dialog);
			Field txt = MuiNumInput.class.getDeclaredField("txt");
			txt.setAccessible(true);
			TextField field = (TextField) txt.get(fs.ni_minWidth);
			fs.ni_minWidth.muiAction(field, new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED), null);
			assertEquals(1025, ((RefInt) fs.ni_minWidth.getTheVar()).get());
		} finally {
			dialog.dispose();
		}
	}
}
