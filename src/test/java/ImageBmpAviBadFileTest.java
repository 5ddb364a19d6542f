/*
 * Makes missing, cut-short and wrongly formatted files in a temporary directory and checks the
 * error code each load route throws. Three routes are tried: FileImageObj on a one-name MoiFiles,
 * ImageBmpIO.load into the first frame of a shared memory image, and ImageAviIO.loadseq into its
 * whole sequence. The shared image is made once and serves both as the source of the saved files
 * and as the target of the loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/*
 * A bad BMP or AVI file (missing, cut short, of another format) fails to load as a new image (File >
 * Load New Image: FileImageObj) and into an image (File > Load: the format's load) with the error
 * codes that the load dialogs test: PXERNOFILE, PXERFILEFORM.
 */
public class ImageBmpAviBadFileTest
{
	/**
	 * Made once in files() and shared by all tests; the image is 16 by 8 with three bytes a pixel,
	 * 384 bytes of pixels.
	 */
	static File dir;
	static MemImageObj image;

	@BeforeClass
	public static void files() throws Exception
	{
		xcaplnx.loadLibrarys(true, true);
		dir = Files.createTempDirectory("badfiles").toFile();
		image = new MemImageObj("t", "", 0, new Jpxyz(16, 8, 1), 8, 67, 3, 0.0);
	}

	static void fails(int errcode, ThrowingRunnable load)
	{
		// assertThrows returns the exception thrown, so its errcode can be compared; another
		// exception type, or none, fails the test.
		assertEquals(errcode, assertThrows(JpxerrnoException.class, load).errcode);
	}

	/* Both loads of the file at path fail with errcode, as BMP and as AVI. */
	static void loadsFail(int errcode, String path)
	{
		// All three routes must fail with the same code; a test needing them to differ calls fails
		// route by route.
		fails(errcode, () -> new FileImageObj("t", "", new MoiFiles(path, '?', 0, 0), 0));
		fails(errcode, () -> new ImageBmpIO().load(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, path));
		fails(errcode, () -> new ImageAviIO().loadseq(new ImageBmpParms(), null, image.getRawPximage3(0), null, path));
	}

	@Test
	public void missingFile()
	{
		loadsFail(Jpxerrno.PXERNOFILE, new File(dir, "none.bmp").getPath());
	}

	@Test
	public void fileCutShortInItsPixels() throws Exception
	{
		Jpximfileinfo info = new Jpximfileinfo();
		info.bmp_biBitCount = 8;
		info.bmp_aviVersion = 1000;
		File bmp = new File(dir, "cut.bmp"), avi = new File(dir, "cut.avi");
		new ImageBmpIO().save(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, bmp.getPath(), null, info);
		new ImageAviIO().save(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, avi.getPath(), null, info);
		// The intact files must load first, so the failures below come from the cut and not from
		// the save.
		new ImageBmpIO().load(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, bmp.getPath());
		new ImageAviIO().load(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, avi.getPath());
		// The last 100 bytes of the pixels (16 x 8 x 3 bytes), and for the AVI its index after them.
		try (RandomAccessFile f = new RandomAccessFile(bmp, "rw")) { f.setLength(f.length() - 100); }
		try (RandomAccessFile f = new RandomAccessFile(avi, "rw")) { f.setLength(f.length() - 8 - 16 - 100); }
		// For a cut file the new-image route gives the same code as the format's own load, for BMP
		// and AVI alike.
		fails(Jpxerrno.PXERFILEFORM, () -> new FileImageObj("t", "", new MoiFiles(bmp.getPath(), '?', 0, 0), 0));
		fails(Jpxerrno.PXERFILEFORM, () -> new ImageBmpIO().load(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, bmp.getPath()));
		fails(Jpxerrno.PXERFILEFORM, () -> new FileImageObj("t", "", new MoiFiles(avi.getPath(), '?', 0, 0), 0));
		fails(Jpxerrno.PXERFILEFORM, () -> new ImageAviIO().loadseq(new ImageBmpParms(), null, image.getRawPximage3(0), null, avi.getPath()));
	}

	@Test
	public void fileOfAnotherFormat() throws Exception
	{
		File pgm = new File(dir, "grey.pgm"), bm = new File(dir, "bm.bmp");
		// A well-formed 2 by 2 binary greymap, but neither BMP nor AVI; only the two format loads
		// are tried on it.
		Files.write(pgm.toPath(), "P5\n2 2\n255\n\0\0\0\0".getBytes("ISO-8859-1"));
		// Starts as a BMP does but has no bitmap after it; all three routes must refuse it with
		// the format error.
		Files.write(bm.toPath(), "BM: its first bytes, then no bitmap".getBytes("ISO-8859-1"));
		fails(Jpxerrno.PXERFILEFORM, () -> new ImageBmpIO().load(new ImageBmpParms(), null, image.getRawPximage(0, 0), null, pgm.getPath()));
		fails(Jpxerrno.PXERFILEFORM, () -> new ImageAviIO().loadseq(new ImageBmpParms(), null, image.getRawPximage3(0), null, pgm.getPath()));
		loadsFail(Jpxerrno.PXERFILEFORM, bm.getPath());
	}
}
