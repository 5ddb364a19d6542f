import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The salt filter dialog, opened with its default parameters (filter on, single window), shows
 * its filter image through the video image in place of the video; closing it hands the video
 * back before the filter image goes.
 */
public class PIXCIROSSaltFilterDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test(timeout = 60000)
	public void closingCancelsTheAlternateImageBeforeDestroyingIt() throws Exception
	{
		final boolean[] destroyedWhileInUse = {false};
		VideoImageObj xcio = new VideoImageObj("video", "") {
			ImageObj alt;
			public Jpxyzwindow getImdim3() { return new Jpxyzwindow(); }
			public Jpximagedata getImageData() { return new Jpximagedata(); }
			public Object setAlternateImage(ImageObj obj) { alt = obj; return obj; }
			public void cancelAlternateImage(Object token) {
				destroyedWhileInUse[0] |= alt.destroying;
				alt = null;
			}
		};
		PIXCIImageROSSaltFilterParms parms = new PIXCIImageROSSaltFilterParms();
		PIXCIROSSaltFilterImageObj fltio = new PIXCIROSSaltFilterImageObj(null, parms, null,
			null, xcio, null, "filter", "", 0, new Jpxy(4, 3), 67, 3, 8, 1.0);
		PIXCIROSSaltFilterDialog dialog =
			new PIXCIROSSaltFilterDialog(null, null, xcio, null, fltio, parms);
		dialog.dispose();
		assertFalse(destroyedWhileInUse[0]);
	}
}
