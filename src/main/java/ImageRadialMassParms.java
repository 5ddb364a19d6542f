//---------------------------------------------------------------------------
//
//	Image Radial Mass Dialog Parms  
//
//---------------------------------------------------------------------------
class ImageRadialMassParms extends MuiParms implements Cloneable {	
	//	(all this goes in the keeper so that the last use is remembered)
	Jpxy pos = new Jpxy(0,0);
	int cursorlink = 1;
	int originmode = 99;
	int livemode = 0;
	int curbufmode = 1;
	int compmode = 116;
	int dispMenubar = 1;
	
	//Clone
	public Object clone() {
		// Deep copy of pos, so edits to a copy do not move the keeper's position.
		ImageRadialMassParms c = (ImageRadialMassParms) super.clone();
		c.pos = (Jpxy) pos.clone();
		return c;
	}
	
	//---------------------------------------------------------------------------
	//
	//	Parms Keeper
	//
	private static ImageRadialMassParms keeper = new ImageRadialMassParms();
	
	// Register
	static {
		// Registers the keeper at class load so saved settings can replace it.
		MuiParms.parmsListAndLoad(keeper);
	}
	
	// For singleton persistence
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object saveee) {
		keeper = (ImageRadialMassParms) saveee;
	}
	
	// static to allow set to keeper
	public static void setKeeper(ImageRadialMassParms parms) {
		// Stores the reference, so later edits to parms also change the keeper.
		keeper = parms;
	}
	
	// static to get a copy of the keeper
	public static ImageRadialMassParms getKeeperCopy() {
		// Callers get a clone and touch the keeper only through setKeeper.
		return (ImageRadialMassParms)keeper.clone();
	}

	
}
