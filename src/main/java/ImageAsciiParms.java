/**
 * Holds the ASCII load and save settings: delimiters, line size, settings style and settings text.
 * A static keeper instance is loaded through MuiParms when the class initializes, and panels take
 * clones of it with getKeeperCopy and replace it with setKeeper.
 */
class ImageAsciiParms extends ImageFormatParms implements Cloneable {
	// save info parms
	public int savelinesize = 20;
	public String savelinedelim = ",";
	public String loadlinedelim = ",";
	public String saveimagedelim = ";";
	public String loadimagedelim = ";";
	public String comment = "";
	// custom settings + header parms
	public int addStyle = 108;
	public String settings = "";

	//---------------------------------------------------------------
	public ImageAsciiParms() {
		// Sets the inherited addSettings mask to 15 for new instances.
		addSettings = 15;
	}

	//---------------------------------------------------------------
	// save + share a single copy of the object
	private static ImageAsciiParms keeper = new ImageAsciiParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}
	@Override
	public Object getParmsSaveee() {
		return keeper;
	}
	@Override
	public void setParmsSaveee(Object saveee) {
		keeper = (ImageAsciiParms)saveee;
	}
	public static void setKeeper(ImageAsciiParms keeper) {
		ImageAsciiParms.keeper = keeper;
	}
	public static ImageAsciiParms getKeeperCopy() {
		// Each caller receives its own clone, so edits do not reach the keeper until setKeeper is
		// called.
		return (ImageAsciiParms)keeper.clone();
	}

}
