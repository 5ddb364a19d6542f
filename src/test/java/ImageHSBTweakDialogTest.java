import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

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

	/* A viewer of image that answers its default AOI, the whole image. */
	static ImageVorker vorker(final ImageObj image)
	{
		return (ImageVorker)Proxy.newProxyInstance(ImageVorker.class.getClassLoader(),
			new Class<?>[] { ImageVorker.class }, (proxy, m, args) -> {
				if (m.getName().equals("getDefaultAOI")) {
					Jpxywindow d = image.getImdim();
					return new ImageAOI1(image, 0x3d3e, new ColorSpace(1), 4096,
						new Jpxywindow(0, 0, d.sex, d.sey), 0);
				}
				Class<?> r = m.getReturnType();
				if (r == boolean.class) return Boolean.FALSE;
				if (r == int.class) return Integer.valueOf(0);
				if (r == long.class) return Long.valueOf(0);
				if (r == double.class) return Double.valueOf(0);
				return null;
			});
	}

	@Test(timeout = 60000)
	public void openingOnTheSecondHueBandKeepsEachBandsValues() throws Exception
	{
		ImageHSBTweakParms parms = new ImageHSBTweakParms();
		parms.hueband = 1;
		parms.hueoffset[1] = 30f;
		parms.satscale[1] = 2f;

		MemImageObj image = new MemImageObj("hsb", "", 0, new Jpxyz(4, 3, 1), 8, 67, 3, 1.0);
		ImageHSBTweakDialog dialog = new ImageHSBTweakDialog(null, image, vorker(image), parms, 49, "HSB Tweak");
		try {
			assertEquals(30f, parms.hueoffset[1], 0f);
			assertEquals(2f, parms.satscale[1], 0f);
			assertEquals(0f, parms.hueoffset[0], 0f);
			assertEquals(1f, parms.satscale[0], 0f);
		} finally {
			dialog.dispose();
			image.destruct();
		}
	}
}
