/*
 * Saves a two-image sequence through ImageAsciiIO with no settings and checks the text written.
 * The calls go in the order the sequence save needs: saveseqinit, one saveseqadd per image, then
 * saveseqdone.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/* A sequence saved as ASCII text of its settings (File > Save, ASCII, settings only). */
public class ImageAsciiIOTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* Without capture settings each image still writes its (empty) line. */
	@Test
	public void settingsOfASequenceWithoutCaptureSettingsWritesALineAnImage() throws Exception
	{
		File file = File.createTempFile("settings", ".txt");
		file.deleteOnExit();
		ImageAsciiParms parms = new ImageAsciiParms();
		parms.saveData = 115;
		parms.settings = null;
		ImageAsciiIO io = new ImageAsciiIO();
		// The count 2 given here matches the two adds that follow.
		Object seq = io.saveseqinit(parms, null, file.getPath(), null, null, null, 2, null, null);
		io.saveseqadd(seq, parms, null, file.getPath(), null, null, null, null);
		io.saveseqadd(seq, parms, null, file.getPath(), null, null, null, null);
		io.saveseqdone(seq, parms, null, file.getPath(), null);
		// Each line ends with the platform's separator, so two empty lines are two separators and
		// nothing else.
		String nl = System.getProperty("line.separator");
		// ISO-8859-1 maps each byte to one character, so the comparison is byte for byte.
		assertEquals(nl + nl, new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
	}
}
