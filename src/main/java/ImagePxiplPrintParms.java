//---------------------------------------------------------------------------
//
//	Image Pxipl Print Dialog Parms  
//
class ImagePxiplPrintParms extends ImagePrintParms implements Cloneable {	
	/**
	 * Holds the print settings that the static block below fills in for the keeper, and clone
	 * gives each copy its own instance of it.
	 */
	JpxiplPxio8print pxipl = new JpxiplPxio8print();
	
	int lptN;
	int lpN;

	int printerN;
	int halftoneN;
	
	int replicresize;	
	int lptfile;
	String filename = "";
	
	//Clone
	public Object clone() {
		// The parent clone already copies the inherited fields and its print window, so only pxipl
		// needs a separate copy here.
		ImagePxiplPrintParms c = (ImagePxiplPrintParms) super.clone();
		c.pxipl = (JpxiplPxio8print) pxipl.clone();
		return c;
	}
	
	// For PXIPL MUI (names of printers and halftone algorithms)
	static String printerName(int n) {
		String a[] = { 
			"HP LJ2, 300 DPI",
			"HP LJ2, 150 DPI",
			"HP LJ2, 100 DPI",
			"HP LJ2, 75 DPI",
			"HP LJ3, 300 DPI",
			"HP LJ3, 150 DPI",
			"HP LJ3, 100 DPI",
			"HP LJ3, 75 DPI",
			"HP LJ4, 600 DPI",
			"HP LJ4, 300 DPI",
			"HP LJ4, 200 DPI",
			"HP LJ4, 150 DPI",
			"HP LJ4, 100 DPI",
			"HP LJ4, 75 DPI",
			"HP LJ4000, 600 DPI",
			"HP LJ4000, 300 DPI",
			"HP LJ4000, 200 DPI",
			"HP LJ4000, 150 DPI",
			"HP LJ4000, 100 DPI",
			"HP LJ4000, 75 DPI",
			"IBM 4019 LaserPrinter, 300 DPI",
			"IBM 4019 LaserPrinter, 150 DPI",
			"IBM 4019 LaserPrinter, 100 DPI",
			"IBM 4019 LaserPrinter, 75 DPI",
			"Alden  9315CTP",
			"CalComp PlotMaster",
			"IBM Dot Matrix Graphics",
			"EPSON Dot Matrix Graphics",
			"PostScript"
		};
		// A negative or too-large index gives null: the table has 29 entries, so printerName(28)
		// returns the last name and printerName(29) returns null.
		if (n >= 0 && n < a.length)
			return a[n];
		return null;
	}
	
	/**
	 * These values index both name tables in halftoneName, in the same order, and are the values
	 * stored in halftoneN.
	 */
	public static final int HALFTONE_SCREEN = 0;
	public static final int HALFTONE_DITHER = 1;
	public static final int HALFTONE_THRESHOLD = 2;
	
	/**
	 * longname picks the display word or the short word, for example halftoneName(1, false) gives
	 * "dither", and an index of 3 gives null.
	 */
	static String halftoneName(int n, boolean longname) {
		if (longname) {
			String b[] = { "Screening", "Dithering", "Thresholding" };
			if (n >= 0 && n < b.length)
				return b[n];
			return null;
		}
		else {
			String a[] = { "screen", "dither", "threshold" };
			if (n >= 0 && n < a.length)
				return a[n];
			return null;
		}
	}
	
	
	//---------------------------------------------------------------------------
	//
	//	Parms Keeper
	//
	private static ImagePxiplPrintParms keeper = new ImagePxiplPrintParms();
	
	static {	// Initial settings
		keeper.printerN = 0;		// "HP LJ2, 300 DPI"
		keeper.halftoneN = HALFTONE_SCREEN;		// "Screening"	
		
		keeper.lptN = 1;
		keeper.lpN = 0;
		keeper.replicresize = 105;
		keeper.lptfile = 108;
		keeper.filename = "";
				
		keeper.pxipl.hreplic = 2;
		keeper.pxipl.vreplic = 2;	
		keeper.pxipl.hsize = 4.0f;	
		keeper.pxipl.vsize = 4.0f;	
		keeper.pxipl.hmargin = 0.0f;	
		keeper.pxipl.vmargin = 0.0f;
		keeper.pxipl.orient = 0x70;
		keeper.pxipl.sharpen = 5;
		keeper.pxipl.gamma = 1.0f;
		keeper.pxipl.halfparm = 21.0f;
		keeper.pxipl.copies = 1;
		keeper.pxipl.eject = 1;

		
		// Register
		MuiParms.parmsListAndLoad(keeper);
	}

	// For singleton persistence
	public Object getParmsSaveee() {
		// Returns the shared static keeper, not this instance, so every instance reports the same
		// object.
		return keeper;
	}
	public void setParmsSaveee(Object saveee) {
		keeper = (ImagePxiplPrintParms) saveee;
	}
	
	// static to allow set to keeper
	public static void setKeeper(ImagePxiplPrintParms parms) {
		// Stores the reference itself, so later changes to parms show up in the keeper.
		keeper = parms;
	}
	
	// static to get a copy of the keeper
	public static ImagePrintParms getKeeperCopy() {
		// Returns a clone, so edits to it do not reach the keeper; callers cast it to reach the
		// fields declared here.
		return (ImagePrintParms)keeper.clone();
	}

	
}
