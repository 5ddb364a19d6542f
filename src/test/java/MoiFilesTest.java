/*
 * Creates ten files in an empty temporary directory and lets a file family with one placeholder
 * character find its start and end by scanning that directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/* The range of a file family found by a scan of its directory, as the files input's scan sets it. */
public class MoiFilesTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void scanOfAFamilyThatFillsEveryPlaceholderNumberEndsAtTheLast() throws Exception
	{
		File dir = Files.createTempDirectory("moifiles").toFile();
		// With one '?' placeholder the names frame0.tif to frame9.tif use every single-digit
		// value; createNewFile returns true only for a new file, so the directory holds nothing
		// else.
		for (int i = 0; i <= 9; i++)
			assertTrue(new File(dir, "frame" + i + ".tif").createNewFile());
		MoiFiles files = new MoiFiles(new File(dir, "frame?.tif").getPath(), '?', 0, 0);
		assertTrue(files.setStartEndFromDirectoryScan(null));
		assertEquals(0, files.getStart());
		assertEquals(9, files.getEnd());
	}
}
