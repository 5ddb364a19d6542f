import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/* The image viewer's Windows canvas paints only while shown. */
public class ImageViewerWinCanvasTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* A hidden canvas suppresses painting, as the base canvas does. */
	@Test
	public void hiddenCanvasPaintsNothing()
	{
		ImageViewerWinCanvas canvas = new ImageViewerWinCanvas(null, null, new Jpxywindow(0, 0, 16, 16));
		canvas.setVisible(false);
		assertTrue(canvas.noPaint());
	}
}
