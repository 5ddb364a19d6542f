/**
 * Adds save-side settings to the shared file parameters, such as a save format code starting as
 * 'T', an image object id and FTP options with a timeout of 30. It keeps a static keeper
 * registered through MuiParms.parmsListAndLoad, and getKeeperCopy returns a clone with its own
 * per-format objects.
 */
class ImageFileSaveParms extends ImageFileParms implements Cloneable {

	public int savefmt = 'T';
	public int incafter = 0;
	public long idImageObj = 0L;
	public int fileOrUrl = 102;
	public int ftpToTmp = 0, saveToTmp = 0;
	public double ftpTimeout = 30;
	public int ftpLog = 1;

	public Object clone() {
		return (ImageFileSaveParms) super.clone();
		}

	private static ImageFileSaveParms keeper = new ImageFileSaveParms();
	static {
		MuiParms.parmsListAndLoad (keeper);
		}
	public Object getParmsSaveee (){ return keeper; }
	public void setParmsSaveee (Object b){ keeper = (ImageFileSaveParms) b; }

	public static void setKeeper (ImageFileSaveParms savee) {
		keeper = savee;
		}
	public static ImageFileSaveParms getKeeperCopy() {
		return (ImageFileSaveParms) keeper.clone();
		}

	}
