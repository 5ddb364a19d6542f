/** AnalyzeCrosshairFitParms -- parms for crosshair fitter **/
class AnalyzeCrosshairFitParms extends MuiParms implements Cloneable {
	int linemode = 108;
	int showticks = 1;
	int ticklen = 10;
	int tickthick = 1;
	int livemode = 0;
	java.awt.Color atrbtick = java.awt.Color.red.darker();
	ColorSpace colorspace = new ColorSpace(1);
	/**
	 * Normalized pixel hint of the image the colorspace was chosen for; the dialog resets
	 * colorspace when an image with another hint opens.
	 */
	int cs4iwtcs = 1;
	GraphicObj graphobj = new GraphicWindow(new Jpxyd(10.0, 10.0), 10.0, 10.0);
	int edgewindow = 5;
	int edgewindowuse = 0;
	int edgematch = 90;
	int edgethreshold = 25;

	/** clone **/
	public Object clone() {
		AnalyzeCrosshairFitParms that = (AnalyzeCrosshairFitParms) super.clone();
		that.graphobj = (GraphicObj) (this.graphobj.clone());
		// Rebuilt from its RGB int; the one-int Color constructor makes it opaque, so any alpha is
		// dropped.
		that.atrbtick = new java.awt.Color(this.atrbtick.getRGB());
		that.colorspace = (ColorSpace) (this.colorspace.clone());
		return that;
	}

	/** static save/restore facility **/
	private static AnalyzeCrosshairFitParms keeper = new AnalyzeCrosshairFitParms();
	static { parmsListAndLoad(keeper); } /** load static keeper **/
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object it) { keeper = (AnalyzeCrosshairFitParms) it; }
	public static void setKeeper(AnalyzeCrosshairFitParms it) { keeper = it; }
	/**
	 * Hands out a clone, so a dialog's edits reach the shared keeper only through setKeeper.
	 */
	public static AnalyzeCrosshairFitParms getKeeperCopy() { return (AnalyzeCrosshairFitParms) keeper.clone(); }
}
