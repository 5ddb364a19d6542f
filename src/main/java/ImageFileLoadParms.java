/**
 * Adds load-specific settings to the shared file parameters and keeps one static keeper,
 * registered through MuiParms.parmsListAndLoad when the class initializes; getKeeperCopy returns a
 * clone that, through the inherited clone, has its own per-format objects.
 */
class ImageFileLoadParms extends ImageFileParms implements Cloneable {

	public int palette = 0;
	public int incafter = 0;
	public int fileOrUrl = 102;

	public Object clone() {
		return (ImageFileLoadParms) super.clone();
		}

	private static ImageFileLoadParms keeper = new ImageFileLoadParms();
	static {
		MuiParms.parmsListAndLoad (keeper);
		}
	public Object getParmsSaveee (){ return keeper; }
	public void setParmsSaveee (Object b){ keeper = (ImageFileLoadParms) b; }

	public static void setKeeper (ImageFileLoadParms savee) {
		keeper = savee;
		}
	public static ImageFileLoadParms getKeeperCopy() {
		return (ImageFileLoadParms) keeper.clone();
		}

	}
