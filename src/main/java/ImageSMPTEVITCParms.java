/**
 * Keeps the chosen SMPTE VITC operation code, default 0, in a static keeper registered with
 * MuiParms.parmsListAndLoad; getKeeperCopy hands out clones and setKeeper replaces the keeper.
 */
class ImageSMPTEVITCParms extends ImageAnalyzeParms implements Cloneable {
	int op = 0;

	public Object clone() {
		return super.clone();
	}

	private static ImageSMPTEVITCParms keeper = new ImageSMPTEVITCParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object obj) {
		keeper = (ImageSMPTEVITCParms) obj;
	}

	public static void setKeeper(ImageSMPTEVITCParms myparms) {
		keeper = myparms;
	}

	public static ImageSMPTEVITCParms getKeeperCopy() {
		return (ImageSMPTEVITCParms) keeper.clone();
	}
}
