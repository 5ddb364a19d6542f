/*
 * Holds the BMP and AVI read and write settings, with one static keeper that holds the remembered
 * values. The static block sets loadData and saveData to 1 on the keeper and registers it through
 * MuiParms.parmsListAndLoad. Panels work on copies from getKeeperCopy and hand them back through
 * setKeeper.
 */
import java.io.Serializable;

class ImageBmpParms extends ImageFormatParms implements Cloneable, Serializable
{
	public int		xres = 0;
	public int		yres = 0;
	public double	framerateSpec = 30.0;
	public double	framerateDflt = 30.0;
	public int		framerateSlct = 0;
	public String	avicomments = "";
	public String	avicopyright = "";
	public String	avisoftware = "";
	public String	date = "";
	public int		tempLoadData = 0;
	public int		aviversion = 2000;
	public int		mjpgquality = 1000;
	public int		mjpgencodeMode = 102;
	public int		avicodec =
		IntX.CCCC(' ', 'B', 'I', 'D');   // 'DIB '
	public int		mjpgbits = 8;
	public int		dibbits = 8;

	public ImageBmpParms()
	{
		dateStyle = 't';
	}

	public Object clone() {
		// A shallow clone is enough, since every field is a primitive or an immutable String.
		return (ImageBmpParms)super.clone();
	}


	/*********
	* variables to save
	**********/

	private static ImageBmpParms keeper = new ImageBmpParms();

	static
	{
		// These defaults are set before the keeper is registered.
		keeper.saveData = 1;
		keeper.loadData = 1;

		MuiParms.parmsListAndLoad(keeper);
	}
	/**
	* Object's type varies for each subclass of MuiParms
	*/

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object saveee) {
		keeper = (ImageBmpParms)saveee;
	}

	public static void setKeeper(ImageBmpParms _keeper) {
		// Stores the reference itself, so later edits to the object passed in also change the
		// keeper.
		keeper = _keeper;
	}

	public static ImageBmpParms getKeeperCopy() {
		return (ImageBmpParms)keeper.clone();
	}
}
