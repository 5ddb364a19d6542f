/**
 * Holds the operation code (115 by default) plus a keeper instance that the static block registers
 * and loads; the dialog copies the keeper when opened and replaces it on dispose.
 */
class ImageNormPairParms extends ImageModifyParms implements Cloneable {
	int op = 115;
	int specklekey = 0;
	
	
	@Override
	public Object clone() {
		return (ImageNormPairParms) super.clone();
	}

	/* persistent storage stuff.
	 */
	static {
		MuiParms.parmsListAndLoad(keeper = new ImageNormPairParms());
	}
	
	private static ImageNormPairParms keeper;
	@Override
	public Object getParmsSaveee() { return keeper; }
	@Override
	public void setParmsSaveee(Object obj) { keeper = (ImageNormPairParms) obj; }
	static public void setKeeper(ImageNormPairParms keep) { keeper = keep;  } 
	static public ImageNormPairParms getKeeperCopy() { return (ImageNormPairParms) keeper.clone(); } 

}
