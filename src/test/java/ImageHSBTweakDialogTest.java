/*
 * Opens ImageHSBTweakDialog on settings with band 1 selected and band 1's hue offset and
 * saturation scale changed, then checks that both bands still hold their values after
 * construction. The viewer is the proxy from ImageFileLoadDialogTest.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The HSB tweak dialog (ImageHSBTweakDialog) opened on settings whose selected band is not the
 * first: the offsets and scales kept for each band stay as they were.
 */
public class ImageHSBTweakDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test(timeout = 60000)
	public void openingOnTheSecondHueBandKeepsEachBandsValues() throws Exception
	{
		ImageHSBTweakParms parms = new ImageHSBTweakParms();
		// Band 1 is changed and selected; band 0 keeps the defaults of a new ImageHSBTweakParms.
		parms.hueband = 1;
		parms.hueoffset[1] = 30f;
		parms.satscale[1] = 2f;

		MemImageObj image = new MemImageObj("hsb", "", 0, new Jpxyz(4, 3, 1), 8, 67, 3, 1.0);
		ImageHSBTweakDialog dialog = new ImageHSBTweakDialog(null, image,
			ImageFileLoadDialogTest.vorker(image), parms, 49, "HSB Tweak");
		try {
			assertEquals(30f, parms.hueoffset[1], 0f);
			assertEquals(2f, parms.satscale[1], 0f);
			// Band 0 must still hold offset 0 and scale 1, so nothing of band 1 was written into
			// it.
			assertEquals(0f, parms.hueoffset[0], 0f);
			assertEquals(1f, parms.satscale[0], 0f);
		} finally {
			// Runs even when an assertion fails, so the dialog and image are always released.
			dialog.dispose();
			image.destruct();
		}
	}
}
