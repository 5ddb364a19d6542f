/**
 * Holds PCX save settings whose static keeper defaults bmp_palette to 1 and is loaded through
 * MuiParms. getKeeperCopy hands out clones, and setKeeper replaces the keeper.
 */
class ImagePcxParms extends ImageFormatParms implements Cloneable {
	private static ImagePcxParms keeper = new ImagePcxParms();
	static {
		keeper.s.bmp_palette = 1;
		MuiParms.parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object object) {
		keeper = (ImagePcxParms)object;
	}
	static public void setKeeper(ImagePcxParms other) {
		keeper = other;
	}
	static public ImagePcxParms getKeeperCopy() {
		return (ImagePcxParms)keeper.clone();
	}
}
