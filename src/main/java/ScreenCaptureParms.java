/** Holds screen capture parameters.
* @see MuiParms
*/
class ScreenCaptureParms extends MuiParms implements Cloneable {

	// Properties
	Jpxydwindow printwind=new Jpxydwindow(0., 0., 3.0, 4.);
	int printoptions=1+0;
	int window=100;
	int fileformat=116;
	int mode=102;
	double delay=0.;
	double scale=1.60;
	int select=0;

	/* Clone; the print window is cloned as well.
	* @return mops clone */
	public Object clone() {
		// super.clone shares printwind, so it is cloned separately. Otherwise editing a copy's
		// print window would also change the keeper's.
		ScreenCaptureParms copy=(ScreenCaptureParms)super.clone();
		copy.printwind=(Jpxydwindow)printwind.clone();
		return (Object)copy;
	}

	// Keeper.
	private static ScreenCaptureParms keeper=new ScreenCaptureParms();
	// Must be within each storeparms class, for class static init. This sets file name and loads.
	static {parmsListAndLoad(keeper);}

	// Abstract methods two.
	public Object getParmsSaveee() {return (Object)keeper;}
	public void setParmsSaveee(Object mp) {keeper=(ScreenCaptureParms)mp;}

	// Public methods for keeper.
	public static void setKeeper(ScreenCaptureParms mmp) {keeper=mmp;}
	/**
	 * Hands out a clone so callers can change settings without touching the keeper. setKeeper, by
	 * contrast, stores the given object itself.
	 */
	public static ScreenCaptureParms getKeeperCopy() {return (ScreenCaptureParms)(keeper.clone());}

}
