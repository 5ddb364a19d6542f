/*
 * Keeps ImageViewer1Parms per image and per viewer class in a table inside a static keeper. The
 * key is the image name and the viewer's class name, each passed through StringX.toNoSpace and
 * joined by "$$$". The getter returns null when the key is absent or maps to another type.
 */
import java.util.Hashtable;

//
//	ImageViewer0Parms.java			Preserve image-specific parms.
//
class ImageViewer0Parms extends MuiParms implements Cloneable
{
	Hashtable parmlist = new Hashtable();

	public static void setImageSpecificParms(ImageObj imobj, ImageVorker vorker, ImageViewer1Parms parms1)
	{
		String key1 = StringX.toNoSpace(vorker.getClass().getName());
		String key0 = StringX.toNoSpace(imobj.getName());
		// Replaces any earlier entry for the same image and viewer pair. Hashtable throws
		// NullPointerException on a null value, so parms1 must be non-null.
		keeper.parmlist.put(key0+"$$$"+key1, parms1);
	}
	public static ImageViewer1Parms getImageSpecificParms(ImageObj imobj, ImageVorker vorker)
	{
		String key1 = StringX.toNoSpace(vorker.getClass().getName());
		String key0 = StringX.toNoSpace(imobj.getName());
		Object obj = keeper.parmlist.get(key0+"$$$"+key1);
		if (!(obj instanceof ImageViewer1Parms)) return null;
		return (ImageViewer1Parms)obj;
	}
	public static void clearImageSpecificParms()
	{
		keeper.parmlist.clear();
	}

	/**
	 * setParmsSaveee can swap the keeper, and the static methods always read the current one.
	 */
	private static ImageViewer0Parms keeper = new ImageViewer0Parms();
	static
	{
		parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object p) { keeper = (ImageViewer0Parms)p; }
}

/* end of file */
