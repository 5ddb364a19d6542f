/**
 * Holds the op choice for the signature dialog (0, compute signature), plus a static keeper loaded
 * at class init, copied for new dialogs and replaced on dispose.
 */
class ImageSignatureParms extends ImageAnalyzeParms implements Cloneable {

	int op = 0;

	public Object clone() {
		return super.clone();
	}

	private static ImageSignatureParms keeper = new ImageSignatureParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object ip) {
		keeper = (ImageSignatureParms)ip;
	}

	static public void setKeeper(ImageSignatureParms parms) {
		keeper = parms;
	}

	static public ImageSignatureParms getKeeperCopy() {
		return (ImageSignatureParms)keeper.clone();
	}

}
