/*
 * Builds an ImageFileLoadDialog over a 4 by 3 memory image and a proxy viewer, hands it a file of
 * 12 raw bytes, and checks the load format it settles on. The viewer proxy is also used by the HSB
 * tweak dialog test.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The image load dialog (ImageFileLoadDialog) on a file of no header that the image access
 * library knows (an X/Y binary or ASCII file): it is offered as X/Y binary, the format it loads as.
 */
public class ImageFileLoadDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* A viewer of image that answers its default AOIs, the whole image. */
	static ImageVorker vorker(final ImageObj image)
	{
		// A dynamic proxy: every ImageVorker call lands in the lambda, which answers the two AOI
		// calls with the whole image and any other call with a zero, false or null.
		return (ImageVorker)Proxy.newProxyInstance(ImageVorker.class.getClassLoader(),
			new Class<?>[] { ImageVorker.class }, (proxy, m, args) -> {
				// Read on each call, so the AOI always spans the image's current size.
				Jpxyzwindow d = image.getImdim3();
				Jpxywindow w = new Jpxywindow(0, 0, d.sex, d.sey);
				switch (m.getName()) {
				case "getDefaultAOI":
					return new ImageAOI1(image, 0x3d3e, new ColorSpace(1), 4096, w, 0);
				case "getDefaultAOISeq":
					// The sequence AOI runs over frames 0 to sez - 1, every frame.
					return new ImageAOISeq(image, 0x3d3e, new ColorSpace(1), 4096, w, 0, d.sez - 1);
				default:
					Class<?> r = m.getReturnType();
					// A proxy returning null from a method of primitive return type throws
					// NullPointerException, so boolean, int, long and double get zero values.
					if (r == boolean.class) return Boolean.FALSE;
					if (r == int.class) return Integer.valueOf(0);
					if (r == long.class) return Long.valueOf(0);
					if (r == double.class) return Double.valueOf(0);
					return null;
				}
			});
	}

	/**
	 * The timeout fails the test instead of letting a blocked dialog hang the run.
	 */
	@Test(timeout = 60000)
	public void aFileOfNoKnownFormatIsOfferedAsXYBinary() throws Exception
	{
		File f = File.createTempFile("image", ".bin");
		f.deleteOnExit();
		// 12 bytes, as many as the 4 by 3 image has pixels, with no header of any format.
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });

		MemImageObj image = new MemImageObj("load", "", 0, new Jpxyz(4, 3, 1), 8, 1, 1, 1.0);
		ImageFileLoadDialog dialog = new ImageFileLoadDialog(null, image, vorker(image), null, 16);
		try {
			dialog.loadPathInfo(f.getPath(), false);
			assertEquals(98, dialog.loadfmt);
		} finally {
			// Runs even when the assertion fails, so the dialog and image never outlive the test.
			dialog.dispose();
			image.destruct();
		}
	}
}
