/**
 * Binning settings that default to 3 by 2 bins, average mode and op 109, plus a static keeper that
 * MuiParms.parmsListAndLoad loads at class init. Dialogs edit clones from getKeeperCopy and store
 * them back with setKeeper.
 */
class ImageBinningParms extends ImageModifyParms
		implements Cloneable {

	@Override
	public Object clone() {
		return (super.clone());
	}

	int binx = 3;
	int biny = 2;
	int binave = 0;
	int op = 109;

	private static ImageBinningParms keeper = new ImageBinningParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}
	@Override
	public Object getParmsSaveee() { return (keeper); }
	@Override
	public void setParmsSaveee(Object saveee) {
		keeper = (ImageBinningParms) saveee;
	}
	public static void setKeeper(ImageBinningParms parms) {
		keeper = parms;
	}
	public static ImageBinningParms getKeeperCopy() {
		return ((ImageBinningParms) keeper.clone());
	}
}
