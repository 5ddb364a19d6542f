import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The driver assistant's advanced options, read back from their widgets into the driver
 * parameters: an option the user turns off leaves its bit cleared. The advanced panel is built
 * with the advanced button and an assistant mode together. The frame server feature keeps the
 * sizes a user enters and saves each unit's own settings.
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

	@Test(timeout = 60000)
	public void frameServerSavesUnitLogFileWithoutOverride() throws Exception
	{
		final Vector posted = new Vector();
		MuiErrorLog log = MuiSystem.theErrorLog;
		XCLIBOpenDriverAssist dialog = new XCLIBOpenDriverAssist(null, null,
			Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEADVANCEDBUTTON, false);
		MuiSystem.theErrorLog = new MuiErrorLogNop() {
			public String postLog(MuiErrorContext mec, String emsg) { posted.addElement(emsg); return null; }
		};
		try {
			XXLIBOpenDriverAssistDialog.FrameServerDriver fs = dialog.new FrameServerDriver(dialog);
			fs._useLogFile[2] = 1;
			fs._logFile[2] = "unit1.txt";
			fs.saveParms(new MuiErrorContextString("test"));
		} finally {
			MuiSystem.theErrorLog = log;
			dialog.dispose();
		}
		assertTrue(posted.toString(), posted.toString().contains("FrameServer\\01."));
	}
}
