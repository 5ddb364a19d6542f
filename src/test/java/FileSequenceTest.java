import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * A short image sequence saved to TIFF files as the save dialog (ImageFileSaveDialog) saves it,
 * then opened again as the load dialog (ImageLoadNewDialog) opens a sequence that stays in its
 * files: FileSeqBufferedImageObj, over the sequence images of the image access library, read
 * only or for read and write.
 */
public class FileSequenceTest
{
	private static final int W = 8, H = 4, N = 3;
	private static File dir;

	@BeforeClass
	public static void loadLibraries() throws Exception
	{
		xcaplnx.loadLibrarys(true, true);
		dir = Files.createTempDirectory("fileseq").toFile();
	}

	/* The pixels of frame z, 8-bit grey: each of its own value. */
	private static int[] pixels(int z)
	{
		int[] px = new int[W * H];
		for (int i = 0; i < px.length; i++)
			px[i] = 40 * z + i;
		return px;
	}

	/* A memory image of width w of pixels px, of pixies pixies and hint hint. */
	private static Jpximage image(JpixelMem mem, int w, int pixies, int hint, int[] px) throws JpxerrnoException
	{
		Jpximage image = new Jpximage();
		image.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(w, px.length / w / pixies), 0, Jpximage.PXDATUCHAR,
			8, pixies, hint, 0, 0f, 0f, 0);
		image.ioset(Jpximage.PXRITE, Jpximage.PXDATUINT, (1 << pixies) - 1);
		image.iorite_int(0, px, px.length / pixies, 0, 0);
		return image;
	}

	/* The palette of frame z: entry i is red (i + z) % 256, green i, blue 255 - i. */
	private static int[] palette(int z)
	{
		int[] lut = new int[256 * 3];
		for (int i = 0; i < 256; i++) {
			lut[3 * i] = (i + z) % 256;
			lut[3 * i + 1] = i;
			lut[3 * i + 2] = 255 - i;
		}
		return lut;
	}

	/* Saves the N frames as TIFF: in one file (multiple), else one a file, named by names, each
	 * with its palette where palettes is set. */
	private static void save(boolean multiple, boolean palettes, MoiFiles names) throws JpxerrnoException
	{
		ImageTiffIO io = new ImageTiffIO(false);
		JpixelMem mem = new JpixelMem(Jpximage.PXDATUCHAR, W * H), lutmem = new JpixelMem(Jpximage.PXDATUCHAR, 256 * 3);
		Object seqinfo = null;
		for (int z = 0; z < N; z++) {
			Jpximage frame = image(mem, W, 1, 1, pixels(z));
			Jpximage lut = palettes ? image(lutmem, 256, 3, 67, palette(z)) : null;
			ImageTiffSavePanel panel = new ImageTiffSavePanel(frame.d, palettes ? lut.d : null, null, "TIFF ", "", 1.0, false, null);
			ImageFormatParms parms = panel.getImageFormatParms();
			Jpximfileinfo info = panel.getJpximfileinfo();
			info.tiff_palette = palettes ? 1 : 0;
			if (!multiple)
				io.save(parms, null, frame, lut, names.getName(z), null, info);
			else {
				if (seqinfo == null)
					seqinfo = io.saveseqinit(parms, null, names.getName(0), frame, null, null, N, null, info);
				io.saveseqadd(seqinfo, parms, null, names.getName(0), frame, null, null, info);
				if (z == N - 1)
					io.saveseqdone(seqinfo, parms, null, names.getName(0), null);
			}
			frame.destruct();
			if (lut != null)
				lut.destruct();
		}
		mem.free();
		lutmem.free();
	}

	/* The sequence of obj has the N frames, frame z of the pixels of frame frames[z]. */
	private static void assertFrames(ImageObj obj, int... frames) throws JpxerrnoException
	{
		assertEquals(N, obj.getImdim3().sez);
		Jpximage3 seq = obj.getRawPximage3(0);
		for (int z = 0; z < N; z++) {
			int[] px = new int[W * H];
			seq.ioset(Jpximage.PXREAD, Jpximage.PXDATUINT, 1);
			assertEquals(W * H, seq.ioread_int(0, px, W * H, 0, 0, z));
			assertArrayEquals("frame " + z, pixels(frames[z]), px);
		}
		seq.destruct();
	}

	@Test
	public void sequenceSavedToOneTiffLoadsBackWithItsFrames() throws Exception
	{
		MoiFiles file = new MoiFiles(new File(dir, "seq.tif").getPath(), '?', 0, 0);
		save(true, false, file);

		FileSeqBufferedImageObj obj = new FileSeqBufferedImageObj("seq", "", file, ".tif1", false, 0);
		assertFrames(obj, 0, 1, 2);
		obj.destruct();
	}

	/* Numbered files with palettes: each frame comes with its own file's palette; opened for read
	 * and write, a frame changed in the sequence is in its file once closed. */
	@Test
	public void sequenceOfNumberedTiffsKeepsTheirPalettesAndWritesChangesBack() throws Exception
	{
		MoiFiles files = new MoiFiles(new File(dir, "frame?.tif").getPath(), '?', 0, N - 1);
		save(false, true, files);

		FileSeqBufferedImageObj obj = new FileSeqBufferedImageObj("seq", "", files, ".tif", true, 0);
		assertFrames(obj, 0, 1, 2);
		Jpximage3 luts = obj.getLut();
		for (int z = 0; z < N; z++) {
			int[] lut = new int[256 * 3];
			luts.ioset(Jpximage.PXREAD, Jpximage.PXDATUINT, 7);
			luts.ioread_int(0, lut, 256, 0, 0, z);
			assertArrayEquals("palette " + z, palette(z), lut);
		}
		luts.destruct();
		Jpximage3 seq = obj.getRawPximage3(0);
		seq.ioset(Jpximage.PXRITE, Jpximage.PXDATUINT, 1);
		seq.iorite_int(0, pixels(2), W * H, 0, 0, 1);
		seq.destruct();
		obj.destruct();

		FileSeqBufferedImageObj again = new FileSeqBufferedImageObj("seq", "", files, ".tif", false, 0);
		assertFrames(again, 0, 2, 2);
		again.destruct();
	}

	/* A series that runs past its last file doesn't open: the load dialog posts the error. */
	@Test
	public void seriesPastItsLastFileFailsWithFileNotFound() throws Exception
	{
		MoiFiles files = new MoiFiles(new File(dir, "short?.tif").getPath(), '?', 0, N - 1);
		save(false, false, files);
		files.setEnd(N);
		try {
			new FileSeqBufferedImageObj("seq", "", files, ".tif", false, 0);
			fail("opened a series past its last file");
		} catch (JpxerrnoException e) {
			assertEquals(Jpxerrno.PXERNOFILE, e.errcode);
		}
	}
}
