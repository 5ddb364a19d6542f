/**
 * Holds morphology dialog settings, defaulting to erode (101) with a 3x3 box element (98). A
 * static keeper, loaded once when the class loads, is handed out as clones and replaced by
 * setKeeper.
 */
class ImageMorphologyParms extends ImageModifyParms implements Cloneable  {

	int op = 101;
	int element = 98;
	int circlediam = 3;
	int boxwidth = 3;
	int boxheight = 3;
	int rotation = 0;
	int reportresults = 1;
	int repeat = 0;

	public Object clone()  {
		return super.clone();
		}

	private static ImageMorphologyParms keeper = new ImageMorphologyParms();

	static  {
		MuiParms.parmsListAndLoad(keeper);
		}

	public Object getParmsSaveee()  {
		return ImageMorphologyParms.keeper;
		}

	public void setParmsSaveee(Object keeper)  {
		ImageMorphologyParms.keeper = (ImageMorphologyParms) keeper;
		}

	public static void setKeeper(ImageMorphologyParms keeper)  {
		ImageMorphologyParms.keeper = keeper;
		}

	/**
	 * Returns a clone, so dialog edits stay out of the keeper until setKeeper.
	 */
	public static ImageMorphologyParms getKeeperCopy()  {
		return (ImageMorphologyParms) ImageMorphologyParms.keeper.clone();
		}
	}
