/**
 * Holds contrast stretch settings, with defaults such as bounds of 5 and 95 percent, mode 'r' and
 * an expression string. A static keeper, registered through MuiParms.parmsListAndLoad, holds the
 * remembered values and is handed out as clones.
 */
class ImageContrastStretchParms extends ImageModifyParms implements Cloneable
{
	int conperclow = 5;
	int conperchigh = 95;
	int N = 3;
	int histeq = 0;
	int op = 'r';
	int concoef = 0;
	int pivotpt = 5000;
	int reportperc = 1;
	String histexp = "sin(pi*z/255.0)";
	PixelValue conlow = new PixelValue(8, 32);
	PixelValue conhigh = new PixelValue(8, 224);

	public Object clone() {
		ImageContrastStretchParms cc = (ImageContrastStretchParms)super.clone();
		// The two PixelValue fields are copied, so editing a copy's bounds leaves the keeper's
		// bounds unchanged.
		cc.conlow = (PixelValue)conlow.clone();
		cc.conhigh = (PixelValue)conhigh.clone();
		return cc;
	}


	/*********
	* variables to save
	**********/

	private static ImageContrastStretchParms keeper = new ImageContrastStretchParms();

	static
	{
		MuiParms.parmsListAndLoad(keeper);
	}

	/**
	* Object's type varies for each subclass of MuiParms
	*/

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object saveee) {
		keeper = (ImageContrastStretchParms)saveee;
	}

	public static void setKeeper(ImageContrastStretchParms _keeper) {
		// Stores the reference itself, not a copy.
		keeper = _keeper;
	}

	public static ImageContrastStretchParms getKeeperCopy() {
		return (ImageContrastStretchParms)keeper.clone();
	}
}
