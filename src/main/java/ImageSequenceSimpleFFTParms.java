/**
 * Holds the op choice for the time/frequency dialog, defaulting to 11 (frequency of maximum
 * magnitude), plus a static keeper loaded at class init, copied for new dialogs and replaced on
 * dispose.
 */
class ImageSequenceSimpleFFTParms extends ImageModifyParms implements
		Cloneable {

	int op = 11;

	public Object clone() {
		return super.clone();
	}

	private static ImageSequenceSimpleFFTParms keeper = new ImageSequenceSimpleFFTParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object ip) {
		keeper = (ImageSequenceSimpleFFTParms)ip;
	}

	static public void setKeeper(ImageSequenceSimpleFFTParms parms) {
		keeper = parms;
	}

	static public ImageSequenceSimpleFFTParms getKeeperCopy() {
		return (ImageSequenceSimpleFFTParms)keeper.clone();
	}
}
