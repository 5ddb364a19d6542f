class PickAoiDimParms extends MuiParms implements Cloneable {
	int incexlmode= 2;	// not used here?
	/**
	 * Matches the FORCEASPECT bit value.
	 */
	int forceaspect= 1;		// bit flag. Default to aspect on.
	
	public Object clone() {
		Object o= super.clone();		// nuttin to clone
		return o;
		}

	/**
	 * Shared defaults are loaded when the class is initialised. Callers get clones through
	 * getKeeperCopy.
	 */
	private static PickAoiDimParms keeper= new PickAoiDimParms();
	static {parmsListAndLoad(keeper);}
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object saveee) {keeper= (PickAoiDimParms)saveee;}
	public static void setKeeper(PickAoiDimParms p) {keeper= p;}
	public static PickAoiDimParms getKeeperCopy() {return (PickAoiDimParms)keeper.clone();}
	}
