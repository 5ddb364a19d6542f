//---------------------------------------------------------------------------
//
//	Image Print Dialog Parms  
//
class ImagePrintParms extends MuiParms implements Cloneable {
	/**
	 * 110 matches the item value used by every print menu variant.
	 */
	int op = 110;
	
	Jpxydwindow awtwind = new Jpxydwindow(0,0, 4,3);	// print area in inches
	int awtoptions = 0x1;
	
	//Clone
	public Object clone() {
		ImagePrintParms c = (ImagePrintParms) super.clone();
		// Deep copy, so a dialog editing its copy never moves the keeper's window.
		c.awtwind = (Jpxydwindow) awtwind.clone();
		return c;
	}
	
	// Constructor
	public ImagePrintParms() {
		if (XXAP.isPuttFitStyle()) {
			awtwind.sex = 999999;
			awtwind.sey = 999999;
		}
	}
	
	//---------------------------------------------------------------------------
	//
	//	Parms Keeper
	//
	private static ImagePrintParms keeper = new ImagePrintParms();
	
	// Register
	static {
		// Runs at class load. A loaded saved state arrives through setParmsSaveee and replaces the
		// default keeper.
		MuiParms.parmsListAndLoad(keeper);
	}
	
	// For singleton persistence
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object saveee) {
		keeper = (ImagePrintParms) saveee;
	}
	
	// static to allow set to keeper
	public static void setKeeper(ImagePrintParms parms) {
		// Stores the reference, not a copy.
		keeper = parms;
	}
	
	// static to get a copy of the keeper
	public static ImagePrintParms getKeeperCopy() {
		return (ImagePrintParms)keeper.clone();
	}
	
}
