/** AnalyzeEdgerParms -- parms for edge analyzer **/
class AnalyzeEdgerParms extends MuiParms implements Cloneable {
	/**
	 * The default region is a line segment from (10,10) to (20,20).
	 */
	GraphicObj graphobj = new GraphicLine(new Jpxyd(10.0, 10.0), new Jpxyd(20.0, 20.0));
	public int edgesdthreshold = 50;
	public int edgesdthresholding = 0;
	public int edgetype = 0;
	public int linetype = 0;
	public int edgeprio = 108;
	public int edgewindow = 5;
	public int edgematch = 90;
	public int ticklen = 10;
	public int tickinc = 5;
	public int tickthick = 5;
	public int nedge = 1;
	public int livemode = 0;
	public int showticks = 1;
	public int showline = 0;
	public int linethick = 3;
	public int multilines = 97;
	public int edgeline = 101;
	public double maxlinewidth = 3.0;
	public double minlinewidth = 0.0;
	public int uselinewidth = 0;
	java.awt.Color atrbtick = java.awt.Color.red.darker();
	java.awt.Color atrbline = java.awt.Color.red.darker();
	ColorSpace colorspace = new ColorSpace(1);
	int cs4iwtcs = 1;
	int edgewindowuse = 1;

	/** clone **/
	public Object clone() {
		// super.clone copies the primitives; the four object fields are then replaced with copies,
		// so the clone has its own graphic object and colorspace instead of sharing this one's.
		AnalyzeEdgerParms that = (AnalyzeEdgerParms) super.clone();
		// Both colors are rebuilt from their RGB ints, which makes the copies opaque.
		that.atrbtick = new java.awt.Color(this.atrbtick.getRGB());
		that.atrbline = new java.awt.Color(this.atrbline.getRGB());
		that.colorspace = (ColorSpace) (this.colorspace.clone());
		that.graphobj = (GraphicObj) (this.graphobj.clone());
		return that;
	}

	/** static save/restore facility **/
	private static AnalyzeEdgerParms keeper = new AnalyzeEdgerParms();
	static { parmsListAndLoad(keeper); } /** load static keeper **/
	/**
	 * These instance methods read and replace the one static keeper, so any instance gives access
	 * to the same shared settings.
	 */
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object it) { keeper = (AnalyzeEdgerParms) it; }
	public static void setKeeper(AnalyzeEdgerParms it) { keeper = it; }
	/**
	 * Returns a clone, so callers edit a private copy until they pass it to setKeeper.
	 */
	public static AnalyzeEdgerParms getKeeperCopy() { return (AnalyzeEdgerParms) keeper.clone(); }
}
