/*
 * Starts the whole program on a background thread in a fresh home directory, then polls the main
 * frame's AWT menu bar until a "Help" menu appears and checks for the other top-level menus. The
 * settings file and user.dir must be in place before the thread starts.
 */
import static org.junit.Assert.assertTrue;

import java.awt.MenuBar;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/*
 * The program's start on Linux (xcaplnx.main, with its licence code and no key) opens the main
 * window with its menus. The settings are those of the README's start command.
 */
public class MainFrameTest
{
	@Test(timeout = 120000)
	public void startOpensTheMainWindowWithItsMenus() throws Exception
	{
		File home = Files.createTempDirectory("xcaphome").toFile();
		// Files.write does not create parent directories, so the xcap subdirectory must exist
		// first.
		new File(home, "xcap").mkdirs();
		Files.write(new File(home, "xcap/xcap.ini").toPath(),
			"ini.cvr=38.\ninit.customize=BetaTesting\\:Linux6.x\n".getBytes("ISO-8859-1"));
		System.setProperty("user.dir", home.getPath());

		// The start shows its licence agreement, which waits for the user: it runs aside.
		Thread start = new Thread(() -> xcaplnx.main(new String[0]));
		// As a daemon the thread cannot keep the JVM alive after the test, though the start never
		// returns while its dialog waits.
		start.setDaemon(true);
		start.start();

		List<String> menus = new ArrayList<String>();
		// Rebuilt every 250 ms from the current bar, so a stale list never ends the loop; the 120
		// s timeout ends the wait if "Help" never shows.
		while (!menus.contains("Help"))
		{
			Thread.sleep(250);
			MenuBar bar = XXAP.theMainFrame == null ? null : XXAP.theMainFrame.getMenuBar();
			menus.clear();
			for (int i = 0; bar != null && i < bar.getMenuCount(); i++)
				menus.add(bar.getMenu(i).getLabel());
		}
		assertTrue(menus.toString(), menus.contains("File"));
		assertTrue(menus.toString(), menus.contains("Utility"));
		assertTrue(menus.toString(), menus.contains("PIXCI\u00ae"));
	}
}
