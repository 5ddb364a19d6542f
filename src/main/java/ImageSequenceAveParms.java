/**
 * Keeps sequence operation settings, defaulting to Average Sequence (97) with divisor 1 and scale
 * 1.0, in a static keeper that getKeeperCopy clones and setKeeper replaces.
 */
class ImageSequenceAveParms extends ImageModifyParms implements Cloneable {
	int op = 97;
	int integratedivisor = 1;
	double scale = 1.0;


	public Object clone() {
		return super.clone();
	}

	private static ImageSequenceAveParms keeper = new ImageSequenceAveParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object obj) {
		keeper = (ImageSequenceAveParms) obj;
	}

	public static void setKeeper(ImageSequenceAveParms myparms) {
		keeper = myparms;
	}

	public static ImageSequenceAveParms getKeeperCopy() {
		return (ImageSequenceAveParms) keeper.clone();
	}

}
