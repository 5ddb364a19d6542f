//ImageLutParms4 - ImageLutParms3 + bit settings
class ImageLutParms4 extends ImageLutParms3 {

	public int forBits;
	public int blgForBits, blgBlackRel; 


	public ImageLutParms4() {
		super();
		forBits = 0;
		blgForBits = 0;
		blgBlackRel = 0;
		}

	/**
	 * Separate static keeper for this class, registered with MuiParms when the class loads.
	 */
	private static ImageLutParms keeper4 = new ImageLutParms4();

	static {
		MuiParms.parmsListAndLoad(keeper4);
		}

	public Object getParmsSaveee() {
		return keeper4;
		}

	public void setParmsSaveee(Object parms) {
		keeper4 = (ImageLutParms4)parms;
		}

	public static void setKeeper (ImageLutParms4 k) {
		keeper4 = k;
		}

	/**
	 * Returns a clone, so callers can edit it without changing the keeper; the inherited clone
	 * keeps the runtime class, so the cast holds.
	 */
	public static ImageLutParms4 getKeeperCopy() {
		return (ImageLutParms4)keeper4.clone();
		}

	public static ImageLutParms4 convert(ImageLutParms3 parms) {
		ImageLutParms4 parms4 = new ImageLutParms4();
		JavaX.classPublicFieldCopy(parms, parms4);
		return parms4;
		}

} //end ImageLutParms4
