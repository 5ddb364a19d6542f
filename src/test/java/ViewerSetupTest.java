/*
 * Writes a minimal xcap.ini into a temporary home and starts the program's main on a daemon
 * thread. The test thread then waits for the licence dialog and the ID setup dialog and presses
 * their buttons through reflection, as a user would. After the ID setup's OK it compares the saved
 * software configuration with getSoftN() plus CONFIG_DEMO.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/*
 * The first start with no ID and no key (xcaplnx.main, the README's settings): the licence agreed
 * and the ID setup's OK, as a user gives them. The setup that the ID setup saves is found again
 * as the Viewer setup, as the next start looks for it.
 */
public class ViewerSetupTest
{
	@Test(timeout = 120000)
	public void theSetupSavedWithNoIdAndNoKeyIsFoundAgainAsTheViewerSetup() throws Exception
	{
		File home = Files.createTempDirectory("xcaphome").toFile();
		new File(home, "xcap").mkdirs();
		Files.write(new File(home, "xcap/xcap.ini").toPath(),
			"ini.cvr=38.\ninit.customize=BetaTesting\\:Linux6.x\n".getBytes("ISO-8859-1"));
		System.setProperty("user.dir", home.getPath());

		// A daemon thread, so the program's own thread does not keep the JVM alive after the test;
		// the 120 s timeout ends the test if a dialog never shows.
		Thread start = new Thread(() -> xcaplnx.main(new String[0]));
		start.setDaemon(true);
		start.start();

		press(XXAPLicenseDialog.class, "btn_agree", null);
		press(XXAPIDSetupDialog.class, "btn_stdI", Integer.valueOf(8));	// OK

		assertEquals(XXAP.getSoftN() + XXAP.CONFIG_DEMO, XXAPIDSetupDialog.getSoftwareConfigSetup());
	}

	/* Waits for the dialog of class c to show, then presses its button. */
	static void press(Class<?> c, String button, Object value) throws Exception
	{
		// Polls every 250 ms with no limit of its own, so only the test's timeout bounds it. Only
		// a showing window of class c counts; the button field is read through reflection because
		// it need not be public, and its value is passed to muiAction as the press.
		for (;;)
		{
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
				{
					Field f = c.getDeclaredField(button);
					f.setAccessible(true);
					((MuiInputee)w).muiAction(f.get(w), value, null);
					return;
				}
			Thread.sleep(250);
		}
	}
}
