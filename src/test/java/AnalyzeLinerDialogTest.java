import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The line finder dialog (AnalyzeLinerDialog) opened on an image and a viewer: its status box and
 * buttons are shown, and closing it detaches it from the image and the viewer.
 */
public class AnalyzeLinerDialogTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* A viewer that only keeps its painters; every other call answers zero or null. */
	static ImageVorker vorker(final Vector<Object> painters)
	{
		return (ImageVorker)Proxy.newProxyInstance(ImageVorker.class.getClassLoader(),
			new Class<?>[] { ImageVorker.class }, (proxy, m, args) -> {
				if (m.getName().equals("addPainter")) painters.add(args[0]);
				if (m.getName().equals("removePainter")) painters.remove(args[0]);
				Class<?> r = m.getReturnType();
				if (r == boolean.class) return Boolean.FALSE;
				if (r == int.class) return Integer.valueOf(0);
				if (r == long.class) return Long.valueOf(0);
				if (r == double.class) return Double.valueOf(0);
				return null;
			});
	}

	@Test(timeout = 60000)
	public void openingShowsTheStatusBoxAndButtons() throws Exception
	{
		MemImageObj image = new MemImageObj("liner", "", 0, new Jpxyz(4, 3, 1), 8, 1, 1, 1.0);
		AnalyzeLinerDialog dialog = new AnalyzeLinerDialog(null, image,
			vorker(new Vector<Object>()), new AnalyzeLinerParms());
		try {
			assertTrue(dialog.ni_buffer.isShowing());
			assertTrue(dialog.txt_units.isShowing());
			assertTrue(dialog.btn_std.isShowing());
		} finally {
			dialog.dispose();
			image.destruct();
		}
	}

	@Test(timeout = 60000)
	public void closingLeavesTheImageAndViewer() throws Exception
	{
		MemImageObj image = new MemImageObj("liner", "", 0, new Jpxyz(4, 3, 1), 8, 1, 1, 1.0);
		Vector<Object> painters = new Vector<Object>();
		AnalyzeLinerDialog dialog = new AnalyzeLinerDialog(null, image, vorker(painters),
			new AnalyzeLinerParms());
		try {
			dialog.windowClosing(null);
			assertFalse(image.isVatcher(dialog));
			assertFalse(painters.contains(dialog));
		} finally {
			image.destruct();
		}
	}
}
