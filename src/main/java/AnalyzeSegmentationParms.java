/**For the centralized storage of parameter values and settings of the segmentation.*/
class AnalyzeSegmentationParms extends MuiParms implements Cloneable {
	public int mode = 110;// (R)egion (S)egmentation (P)attern
	public int withinout = 105; //=within;
	public int show = 115;// (S)eg (P)attern
	public PixelValue tv1 = new PixelValue(8, 128, 128, 128);
	public PixelValue tv2 = new PixelValue(8, 255, 255, 255);
	public GraphicArrow arrow = new GraphicArrow(
		new Jpxyd(10, 10), new Jpxyd(50, 50), 10, Math.PI/4, 0, 0);
	public GraphicEllipse ellipse = new GraphicEllipse(new Jpxyd(10, 10), 20, 20, 0);
	public double sdscale = 2;	// "2 Standard Deviations"
	/**
	 * Four filter entries each, all zero by default.
	 */
	public int[] filterType = new int[4];
	public int[] filterRept = new int[4];

	AnalyzeSegmentationParms() {
	}

	/**
	 * super.clone copies fields shallowly, so each pixel value, graphic and array is cloned as
	 * well; otherwise edits to a copy would reach the keeper.
	 */
	public Object clone() {
		AnalyzeSegmentationParms o = (AnalyzeSegmentationParms)super.clone();
		o.tv1 = (PixelValue) tv1.clone();
		o.tv2 = (PixelValue) tv2.clone();
		o.arrow = (GraphicArrow) arrow.clone();
		o.ellipse = (GraphicEllipse) ellipse.clone();
		o.filterType = filterType.clone();
		o.filterRept = filterRept.clone();
		return o;
	}

	private static AnalyzeSegmentationParms keeper;
	static { keeper = new AnalyzeSegmentationParms(); MuiParms.parmsListAndLoad(keeper); }
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object o) { keeper = (AnalyzeSegmentationParms) o; }
	public static void setKeeper(AnalyzeSegmentationParms o) { keeper = o; }
	public static AnalyzeSegmentationParms getKeeperCopy() { return (AnalyzeSegmentationParms) keeper.clone(); }
}
