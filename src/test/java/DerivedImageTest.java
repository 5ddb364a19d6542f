/*
 * Checks images that view another image's pixels: a pixel peek over a new image, and a 2-D view of
 * one frame of a three-frame sequence. Each is written through the view and read from the source.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* Images derived from other images: read and written through to the image they derive from. */
public class DerivedImageTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* The pixel peek reads a box of a new image through a working copy of its frame. */
	@Test
	public void pixelPeekShowsThePixelsSet() throws JpxerrnoException
	{
		MemImageObj image = new MemImageObj("peek", "", 0, new Jpxyz(8, 4, 1), 8, 1, 1, 1.0);
		// A view of frame 0's pixels. It is destroyed once written, while the image itself lives
		// on until image.destruct().
		Jpximage raw = image.getRawPximage(0, 0);
		raw.ioset(Jpximage.PXRITE, 516, 1);
		raw.iorite_int(0, new int[] {17, 200}, 2, 5, 2);
		raw.destruct();

		// The window starts at x 4, y 2. The pair written at 5, 2 fills its second and third
		// pixels, and the first keeps the 0 of a new image.
		PixelValue[] box = ImagePixelPeekNxNDialog.getPixels(null, image, null,
			new Jpxywindow(4, 2, 7, 3), 1, 0, new ImagePixelPeekNxNParms());
		assertEquals(0, box[0].grey[0]);
		assertEquals(17, box[1].grey[0]);
		assertEquals(200, box[2].grey[0]);
		image.destruct();
	}

	/* A value written through a 2-D view of one frame of a sequence is in that frame alone. */
	@Test
	public void aValueWrittenThroughAFrameViewIsReadFromTheSequence() throws JpxerrnoException
	{
		MemImageObj seq = new MemImageObj("seq", "", 0, new Jpxyz(6, 5, 3), 8, 1, 1, 1.0);
		Jpximage frame = new Jpximage();
		frame.pximage_def2from3(seq.getRawPximage3(0), 0, 2, 1, 0);
		frame.ioset(Jpximage.PXRITE, 516, 1);
		frame.iorite_int(0, new int[] {99}, 1, 4, 3);
		frame.destruct();

		Jpximage3 seq3 = seq.getRawPximage3(0);
		int[] v = new int[1];
		seq3.ioset(Jpximage.PXREAD, 516, 1);
		// Reads the same x 4, y 3 in each frame; finding 99 only in frame 1 shows that the view
		// wrote that frame and no other.
		for (int z = 0; z < 3; z++) {
			seq3.ioread_int(0, v, 1, 4, 3, z);
			assertEquals(z == 1 ? 99 : 0, v[0]);
		}
		seq3.destruct();
		seq.destruct();
	}
}
