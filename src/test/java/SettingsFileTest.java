/*
 * Makes a temporary home once for the class, then saves a setting to test.ini, changes it in
 * memory and re-reads the file, and finally overwrites the file by hand and re-reads it again. The
 * test needs home() to have pointed user.dir and the home directory at the temporary folder first.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/* The program's settings (.ini file): saved, read back, and refused when another version wrote them. */
public class SettingsFileTest
{
	/**
	 * The file that setupPropertyFile("test.ini") is expected to use, kept so the test can write
	 * over it directly.
	 */
	static File ini;

	@BeforeClass
	public static void home() throws Exception
	{
		xcaplnx.loadLibrarys(true, true);
		File home = Files.createTempDirectory("xcaphome").toFile();
		new File(home, "xcap").mkdirs();
		ini = new File(home, "xcap/test.ini");
		// Set before setupHomeDirectory runs, so that call sees the temporary folder as the
		// working directory.
		System.setProperty("user.dir", home.getPath());
		XXAP.setupHomeDirectory("");
	}

	@Test
	public void savedSettingsAreReadBackAndAnotherVersionsFileIsIgnored() throws Exception
	{
		XXAP.setupPropertyFile("test.ini");
		XXAP.putPropS("screen.workarea.bounds.left", "7");
		XXAP.saveProps(false);
		// This unsaved 9 must give way to the saved 7 once the file is read again.
		XXAP.putPropS("screen.workarea.bounds.left", "9");
		XXAP.setupPropertyFile("test.ini");
		assertEquals(7, XXAP.getPropInt("screen.workarea.bounds.left", 0));

		Files.write(ini.toPath(), "ini.cvr=37.\nscreen.workarea.bounds.left=5\n".getBytes("ISO-8859-1"));
		XXAP.setupPropertyFile("test.ini");
		// Its value 5 gives way to the default.
		assertEquals(0, XXAP.getPropInt("screen.workarea.bounds.left", -1));
	}
}
