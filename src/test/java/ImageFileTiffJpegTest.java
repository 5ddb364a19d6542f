/*
 * Writes TIFF and JPEG files with ImageIO, loads them as FileImageObj with the default load-new
 * settings and compares size, pixies and pixels with what was written. file makes the temporary
 * file, load opens it, and pixels reads back every pixie row by row. A third test halves each file
 * and expects the format error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Loading a TIFF and a JPEG file as File > Load New Image does (ImageLoadNewDialog.run_loadfile:
 * the file's information, then a FileImageObj over it with the dialog's default settings), on
 * files that the JDK's own writers make.
 */
public class ImageFileTiffJpegTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	static File file(String suffix, BufferedImage image, String format) throws Exception
	{
		File f = File.createTempFile("image", suffix);
		f.deleteOnExit();
		// ImageIO.write returns false when no writer handles the format; the assert stops the test
		// there rather than loading an empty file.
		assertTrue(ImageIO.write(image, format, f));
		return f;
	}

	static FileImageObj load(File f) throws JpxerrnoException
	{
		ImageLoadNewParms parms = new ImageLoadNewParms();
		// promptSave is an int in the parms and a boolean here, so any non-zero value turns it on.
		return new FileImageObj(f.getName(), "", new MoiFiles(f.getPath(), '?', 0, 0),
			parms.loadNewPalette, parms.setDate, parms.promptSave != 0);
	}

	/* The pixies of the loaded image, line after line. */
	static int[] pixels(FileImageObj obj) throws JpxerrnoException
	{
		Jpximage image = obj.getRawPximage(0, 0);
		// One value per pixie: 5 x 3 x 3 = 45 for the colour TIFF.
		int n = image.wind.sex * image.wind.sey * image.d.pixies;
		int[] v = new int[n];
		// The mask (1 << pixies) - 1 selects every pixie, 7 for colour, 1 for grey; the count
		// given to ioread_int is in pixels.
		image.ioset(Jpximage.PXREAD, Jpximage.PXDATUINT, (1 << image.d.pixies) - 1);
		image.ioread_int(0, v, image.wind.sex * image.wind.sey, 0, 0);
		image.destruct();
		return v;
	}

	@Test
	public void loadsAColorTiffAtItsSizeAndPixels() throws Exception
	{
		BufferedImage b = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
		int[] expect = new int[5 * 3 * 3];
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 5; x++)
			{
				// All three stay within 8 bits: red is at most 40 x 4 + 2 = 162, green at least
				// 200 - 60 = 140, blue at most 7 x 4 x 2 = 56.
				int r = 40 * x + y, g = 200 - 30 * y, bl = 7 * x * y;
				b.setRGB(x, y, r << 16 | g << 8 | bl);
				// expect holds red, green, blue per pixel at (y x 5 + x) x 3, the order pixels
				// reads them in.
				System.arraycopy(new int[] { r, g, bl }, 0, expect, (y * 5 + x) * 3, 3);
			}
		File f = file(".tif", b, "tiff");

		Jpximfileinfo info = new Jpximfileinfo();
		Jpxipl.pxio8_fileinfo(f.getPath(), info, 0, 256);
		assertEquals("TIF", info.type);
		// The file holds one image, so one subfile.
		assertEquals(1, info.tiff_subfiles);

		FileImageObj obj = load(f);
		assertEquals(5, obj.getImdim().sex);
		assertEquals(3, obj.getImdim().sey);
		assertEquals(3, obj.getImageData().pixies);
		assertEquals(8, obj.getImageData().i_bitsused);
		// Compared as strings so that a failure prints both arrays whole.
		assertEquals(Arrays.toString(expect), Arrays.toString(pixels(obj)));
	}

	@Test
	public void loadsAGreyJpegAtItsSizeAndPixels() throws Exception
	{
		// two flat halves, each of whole 8 by 8 blocks, come back within a step or two
		BufferedImage b = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++)
				b.getRaster().setSample(x, y, 0, x < 8 ? 50 : 200);
		File f = file(".jpg", b, "jpeg");

		FileImageObj obj = load(f);
		assertEquals(16, obj.getImdim().sex);
		assertEquals(8, obj.getImdim().sey);
		assertEquals(1, obj.getImageData().pixies);
		int[] v = pixels(obj);
		for (int i = 0; i < v.length; i++)
			assertEquals("pixel " + i, i % 16 < 8 ? 50 : 200, v[i], 2);
	}

	@Test
	public void aTruncatedFileIsNotOfItsFormat() throws Exception
	{
		BufferedImage b = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				b.setRGB(x, y, x * y * 997);
		for (String format : new String[] { "tiff", "jpeg" })
		{
			File f = file("." + format, b, format);
			byte[] all = Files.readAllBytes(f.toPath());
			// Keeps the first half of the bytes, header included.
			Files.write(f.toPath(), Arrays.copyOf(all, all.length / 2));
			try
			{
				load(f);
				fail(format + ": a truncated file loaded");
			}
			catch (JpxerrnoException e)
			{
				// The format name in the message tells which of the two failed.
				assertEquals(format, Jpxerrno.PXERFILEFORM, e.errcode);
			}
		}
	}
}
