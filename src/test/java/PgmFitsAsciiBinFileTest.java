/*
 * Saves images through ImagePgmIO, ImageFitsIO, ImageAsciiIO and ImageXYBinIO and loads them back,
 * comparing the pixels. Each test builds a MemImageObj, writes pixels with put, saves to a
 * temporary file, then reads with get from a fresh image or a FileImageObj. File headers are
 * checked through Jpxipl.pxio8_fileinfo or through the raw bytes. The helpers share no state, so
 * the tests can run in any order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The PBM/PGM/PPM, FITS, ASCII and binary image files of the image library's stand-in, saved and
 * loaded through the format classes as the save and load dialogs call them, and a PGM loaded as
 * File > Load New Image loads it (FileImageObj).
 */
public class PgmFitsAsciiBinFileTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* An image of the memory image class that the program's new images use. */
	static MemImageObj image(int x, int y, int z, int bits, int hint, int pixies) throws Exception
	{
		// The arguments follow the constructor's order: x, y and z dimensions, bits, hint and
		// pixies. pixies counts the ints that each pixel takes in put and get.
		return new MemImageObj("t", "t", 0, new Jpxyz(x, y, z), bits, hint, pixies, 0.0, 0.0);
	}

	static void put(Jpximage img, int[] v) throws Exception
	{
		img.ioset(Jpximage.PXRITE, 0, -1);
		// ioset with PXRITE makes the image ready for writing. iorite_int takes a count of pixels,
		// v.length / pixies, and must report all of them written: 6 ints of a one-pixie image are
		// 6 pixels, and 3 ints of a three-pixie image are 1 pixel.
		assertEquals(v.length / img.d.pixies, img.iorite_int(0, v, v.length / img.d.pixies, 0, 0));
	}

	static int[] get(Jpximage img)
	{
		// The buffer is sized for the whole window with all pixies of each pixel. The checked
		// exception of ioset becomes an AssertionError, so get can be used inside assertions
		// without a throws clause.
		int[] v = new int[img.wind.xdim() * img.wind.ydim() * img.d.pixies];
		try {
			img.ioset(Jpximage.PXREAD, 0, -1);
		} catch (JpxerrnoException e) {
			throw new AssertionError(e);
		}
		img.ioread_int(0, v, v.length / img.d.pixies, 0, 0);
		return v;
	}

	static File temp(String suffix) throws Exception
	{
		File f = File.createTempFile("pxio", suffix);
		// deleteOnExit removes the file when the JVM ends, not when the test ends, so every test's
		// files stay until the run is over.
		f.deleteOnExit();
		return f;
	}

	@Test
	public void pgmSavedIsLoadedAsANewImageOfItsSizeAndPixels() throws Exception
	{
		Jpximage src = image(3, 2, 1, 8, 1, 1).getRawPximage(0, 0);
		int[] px = { 0, 1, 2, 128, 254, 255 };
		put(src, px);
		File file = temp(".pgm");
		Jpximfileinfo info = new Jpximfileinfo();
		// The file is to hold 8-bit samples, the same as the image, so the pixels need no
		// shifting.
		info.tiff_bitspersample[0] = 8;
		info.tiff_bitspersample[1] = 1;
		// This comment is read back below as the file's time stamp.
		info.pgm_comments[1] = "Date&Time=2024.01.02 03.04.05";
		assertEquals(0, new ImagePgmIO().save(new ImagePGMParms(), null, src, null, file.getPath(), null, info));

		Jpximfileinfo read = new Jpximfileinfo();
		Jpxipl.pxio8_fileinfo(file.getPath(), read, 0, 0);
		assertEquals("PGM", read.type);
		// The time stamp comes back as the value after Date&Time=, without its key.
		assertEquals("2024.01.02 03.04.05", new ImagePgmIO().enumFileinfoTimeStamps(0, read, 0));

		// Loads the way File > Load New Image does: the new image takes its size and bit depth
		// from the file, 3 by 2 and 8 bits, not from any size given here.
		FileImageObj loaded = new FileImageObj("t.pgm", "", new MoiFiles(file.getPath(), '?', 0, 0), 0);
		assertEquals(3, loaded.getImdim3().xdim());
		assertEquals(2, loaded.getImdim3().ydim());
		assertEquals(8, loaded.getImageData().i_bitsused);
		assertArrayEquals(px, get(loaded.getRawPximage(0, 0)));
	}

	/* A BGR image's colours go to the file as red, green, blue, and come back in the image's order;
	 * 12-bit pixels saved as 16 bits, zero bits postfixed, come back as they were. */
	@Test
	public void ppmHoldsRedGreenBlueAndBitsComeBack() throws Exception
	{
		// The three pixies are in the image's order, blue, green, red, as the method comment has
		// it, so 4095 is red.
		Jpximage src = image(1, 1, 1, 12, 3, 3).getRawPximage(0, 0);
		put(src, new int[] { 10, 2000, 4095 });
		File file = temp(".pgm");
		Jpximfileinfo info = new Jpximfileinfo();
		// A 12-bit image is saved with 16-bit samples, so each sample is shifted left 4: 4095
		// becomes 65520, and the header's maximum is 65535.
		info.tiff_bitspersample[0] = 16;
		info.tiff_bitspersample[1] = 1;
		new ImagePgmIO().save(new ImagePGMParms(), null, src, null, file.getPath(), null, info);
		byte[] b = Files.readAllBytes(file.toPath());
		String head = "P6\n1 1\n65535\n";
		assertEquals(head, new String(b, 0, head.length(), "ISO-8859-1"));
		// The first sample after the header is red, stored big endian: 4095 << 4 is 0xFFF0, so the
		// two bytes are 0xFF and 0xF0.
		assertEquals(4095 << 4, (b[head.length()] & 0xFF) << 8 | b[head.length() + 1] & 0xFF);

		Jpximage back = image(1, 1, 1, 12, 3, 3).getRawPximage(0, 0);
		new ImagePgmIO().load(new ImagePGMParms(), null, back, null, file.getPath());
		// On load the shift is undone and the samples go back into blue, green, red order, so the
		// input values come back unchanged.
		assertArrayEquals(new int[] { 10, 2000, 4095 }, get(back));
	}

	/* A file's image is resized to the image it is loaded into (nearest pixel by default). */
	@Test
	public void pgmLoadedIntoALargerImageIsResized() throws Exception
	{
		File file = temp(".pgm");
		// P2 is the ASCII PGM form: a 2 by 1 image of 10 and 20 with a maximum value of 255.
		Files.write(file.toPath(), "P2\n2 1\n255\n10 20\n".getBytes("ISO-8859-1"));
		Jpximage img = image(4, 2, 1, 8, 1, 1).getRawPximage(0, 0);
		new ImagePgmIO().load(new ImagePGMParms(), null, img, null, file.getPath());
		// With nearest pixel, each file pixel covers two image columns and the one file row fills
		// both image rows, giving 10 10 20 20 twice.
		assertArrayEquals(new int[] { 10, 10, 20, 20, 10, 10, 20, 20 }, get(img));
	}

	@Test
	public void fitsSequenceSavedImageByImageIsLoadedBack() throws Exception
	{
		// Two z planes of 2 by 2 16-bit pixels. Values above 32767 check that unsigned samples
		// survive FITS's signed 16-bit integers.
		MemImageObj seq = image(2, 2, 2, 16, 1, 1);
		put(seq.getRawPximage(0, 0), new int[] { 0, 1, 40000, 65535 });
		put(seq.getRawPximage(0, 1), new int[] { 5, 6, 7, 8 });
		File file = temp(".fts");
		ImageFitsIO io = new ImageFitsIO();
		ImageFitsParms parms = new ImageFitsParms();
		Jpximfileinfo info = new Jpximfileinfo();
		info.tiff_bitspersample[0] = 16;
		info.tiff_bitspersample[1] = 1;
		// FITS string values write an apostrophe doubled, so this checks that the header's quoting
		// reads back to the same text.
		info.fits_object = "it's";
		// saveseqinit opens the file for 2 images and returns the state that saveseqadd and
		// saveseqdone take. The images are added in z order between those two calls.
		Object state = io.saveseqinit(parms, null, file.getPath(), seq.getRawPximage(0, 0), seq.getRawPximage3(0), null, 2, null, info);
		for (int z = 0; z < 2; z++)
			io.saveseqadd(state, parms, null, file.getPath(), seq.getRawPximage(0, z), null, null, info);
		io.saveseqdone(state, parms, null, file.getPath(), null);
		// FITS files are made of 2880-byte blocks, so the last block has to be padded out.
		assertEquals(0, file.length() % 2880);

		Jpximfileinfo read = new Jpximfileinfo();
		// The third argument is 1 here, where the other calls pass 0, and the header reports both
		// subfiles.
		Jpxipl.pxio8_fileinfo(file.getPath(), read, 1, 0);
		assertEquals("FTS", read.type);
		assertEquals(2, read.fits_subfiles);
		assertEquals("it's", read.fits_object);

		MemImageObj back = image(2, 2, 2, 16, 1, 1);
		// loadseq reads the two images into the three-dimensional image, one image per z plane.
		io.loadseq(parms, null, back.getRawPximage3(0), null, file.getPath());
		assertArrayEquals(new int[] { 0, 1, 40000, 65535 }, get(back.getRawPximage(0, 0)));
		assertArrayEquals(new int[] { 5, 6, 7, 8 }, get(back.getRawPximage(0, 1)));
	}

	/* ASCII with a line shorter than the image's (wrapped file lines), and binary unpacked and
	 * packed a bit a pixel. */
	@Test
	public void asciiAndBinarySavedAreLoadedBack() throws Exception
	{
		Jpximage src = image(3, 2, 1, 8, 1, 1).getRawPximage(0, 0);
		int[] px = { 0, 255, 7, 255, 0, 200 };
		put(src, px);

		ImageAsciiParms ap = new ImageAsciiParms();
		// Two values per file line against three pixels per image line, so each image line wraps
		// over two file lines and loading has to join them by count, not by line.
		ap.savelinesize = 2;
		File asc = temp(".asc");
		new ImageAsciiIO().save(ap, null, src, null, asc.getPath(), null, null);
		Jpximage back = image(3, 2, 1, 8, 1, 1).getRawPximage(0, 0);
		new ImageAsciiIO().load(ap, null, back, null, asc.getPath());
		assertArrayEquals(px, get(back));

		ImageXYBinParms bp = new ImageXYBinParms();
		File bin = temp(".bin");
		new ImageXYBinIO().save(bp, null, src, null, bin.getPath(), null, null);
		// Unpacked, the binary file is 8 bits per pixel with no header: 3 × 2 = 6 bytes.
		assertEquals(6, bin.length());
		back = image(3, 2, 1, 8, 1, 1).getRawPximage(0, 0);
		new ImageXYBinIO().load(bp, null, back, null, bin.getPath());
		assertArrayEquals(px, get(back));

		bp.packing = 109;
		new ImageXYBinIO().save(bp, null, src, null, bin.getPath(), null, null);
		// Each image line starts a new byte, highest bit first. 0, 255, 7 give 010, padded to
		// 0x40, and 255, 0, 200 give 101, padded to 0xA0, so 7 becomes a 0 bit and 200 a 1 bit.
		assertArrayEquals(new byte[] { 0x40, (byte)0xA0 }, Files.readAllBytes(bin.toPath()));
		new ImageXYBinIO().load(bp, null, back, null, bin.getPath());
		// Loading a packed file turns each 1 bit into 255 and each 0 bit into 0, so 7 and 200 do
		// not come back as they were.
		assertArrayEquals(new int[] { 0, 255, 0, 255, 0, 255 }, get(back));
	}

	/* A file cut short, or not of its format, is PXERFILEFORM; a missing one PXERNOFILE. */
	@Test
	public void badFilesFailWithTheCodesTheCallersTest() throws Exception
	{
		File pgm = temp(".pgm");
		// The header asks for 4 × 4 = 16 bytes of pixels and only 3 follow, so the file is cut
		// short.
		Files.write(pgm.toPath(), "P5\n4 4\n255\nabc".getBytes("ISO-8859-1"));
		File fits = temp(".fts");
		// Two 80-character header cards with no END card and far less than one 2880-byte block.
		Files.write(fits.toPath(), String.format("%-80s%-80s", "SIMPLE  =                    T", "BITPIX  =                    8").getBytes("ISO-8859-1"));
		Jpximage img = image(4, 4, 1, 8, 1, 1).getRawPximage(0, 0);
		// The third name is never created, for the missing-file case. files and codes are matched
		// by index.
		String[] files = { pgm.getPath(), fits.getPath(), pgm.getPath() + ".none" };
		int[] codes = { Jpxerrno.PXERFILEFORM, Jpxerrno.PXERFILEFORM, Jpxerrno.PXERNOFILE };
		for (int i = 0; i < files.length; i++) {
			try {
				Jpxipl.pxio8_fileinfo(files[i], new Jpximfileinfo(), 0, 0);
				// fail sits outside the catch, so a call that returns normally fails the test with
				// the file's name.
				fail(files[i]);
			} catch (JpxerrnoException e) {
				assertEquals(files[i], codes[i], e.errcode);
			}
		}
		try {
			// Loading the short PGM into a 4 × 4 image must fail in the same way as reading its
			// header does.
			new ImagePgmIO().load(new ImagePGMParms(), null, img, null, pgm.getPath());
			fail();
		} catch (JpxerrnoException e) {
			assertEquals(Jpxerrno.PXERFILEFORM, e.errcode);
		}
	}
}
