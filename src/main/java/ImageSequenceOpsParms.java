/**
 * Holds the op and diff21 choices for the sequence-ops dialog, plus a static keeper that is loaded
 * at class init, copied by dialogs through getKeeperCopy, and replaced through setKeeper on
 * dispose.
 */
class ImageSequenceOpsParms extends ImageModifyParms implements Cloneable {

	int op = 100;
        int diff21 = 1;
	
	public Object clone() {
		return super.clone();
	}

	private static ImageSequenceOpsParms keeper = new ImageSequenceOpsParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object ip) {
		keeper = (ImageSequenceOpsParms)ip;
	}
	static public void setKeeper(ImageSequenceOpsParms parms) {
		keeper = parms;
	}
	static public ImageSequenceOpsParms getKeeperCopy() {
		return (ImageSequenceOpsParms)keeper.clone();
	}
}
