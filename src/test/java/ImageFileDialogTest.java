/*
 * Feeds a 2 by 1 palette image made by the toolkit to ImageFileDialog's MultiMediaLoader and reads
 * the colours back from the target image. Setup loads the libraries and sets the XXAP style before
 * any dialog is built.
 */
import static org.junit.Assert.assertArrayEquals;

import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import org.junit.BeforeClass;
import org.junit.Test;

/* An image that the toolkit decodes (GIF: File > Load New Image) is written into an image. */
public class ImageFileDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		XXAP.setStyle("XXAP");
	}

	/* Palette indices are loaded as their palette's colours, not as grey levels. */
	@Test
	public void paletteImageLoadsInItsColours() throws JpxerrnoException
	{
		MemImageObj image = new MemImageObj("t", "", 0, new Jpxyz(2, 1, 1), 8, 67, 3, 0.0);
		// Entry 0 is black, entry 1 is red 200, green 100, blue 50.
		IndexColorModel palette = new IndexColorModel(8, 2,
			new byte[] {0, (byte)200}, new byte[] {0, 100}, new byte[] {0, 50});
		ImageFileDialog dialog = new ImageFileDialog(new MuiFrame(null, "Frame"), image, null, null, 0,
			"Load", new ImageFileParms());
		// Pixel 0 has index 1 and pixel 1 index 0; nothing else is called on the loader, so its
		// constructor does the load into image.
		dialog.new MultiMediaLoader(dialog, Toolkit.getDefaultToolkit().createImage(
			new MemoryImageSource(2, 1, palette, new byte[] {1, 0}, 0, 2)), image, 0, null);

		Jpximage q = image.getFilteredPximage(3, 7, 0);
		byte[] bgr = new byte[6];
		q.ioset(Jpximage.PXREAD, Jpximage.PXDATUCHAR, 7);
		// Two pixels of three bytes each fill the six-byte array.
		q.ioread_byte(0, bgr, 2, 0, 0);
		q.destruct();
		// Pixel 0 comes back as its palette colour with blue first, 50, 100, 200, and pixel 1 as
		// black; (byte)200 because Java bytes are signed.
		assertArrayEquals(new byte[] {50, 100, (byte)200, 0, 0, 0}, bgr);
		dialog.dispose();
		image.destruct();
	}
}
