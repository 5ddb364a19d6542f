//
//
class ImagePlot3DParms extends MuiParms implements Cloneable {
	//
	//
	int mapMode = 122;

	/**
	 * Deep-copied in clone so copies do not share one color space.
	 */
	ColorSpace colorspace = new ColorSpace(1);
	/**
	 * Hint the color space was built for; the frame rebuilds colorspace when the image's hint
	 * differs.
	 */
	int cs4iwtcs = 1;
	int dispMenubar = 1;

	public Object clone() {
		ImagePlot3DParms copy = (ImagePlot3DParms) super.clone();
		copy.colorspace = (ColorSpace) this.colorspace.clone();
		return copy;
	}
	//
	// --- methods to support parms saving
	//
	private static ImagePlot3DParms keeper = new ImagePlot3DParms(); static { parmsListAndLoad(keeper); }
	//
	public Object getParmsSaveee() {return keeper;}
	/**
	 * Lets the parms saving mechanism replace the shared keeper.
	 */
	public void setParmsSaveee(Object parm_object) {keeper = (ImagePlot3DParms) parm_object;}
	//
	public static void setKeeper(ImagePlot3DParms keeper) {ImagePlot3DParms.keeper = keeper;}
	/**
	 * Returns a clone so a frame's edits stay private until setKeeper.
	 */
	public static ImagePlot3DParms getKeeperCopy() {return (ImagePlot3DParms) ImagePlot3DParms.keeper.clone();}
	//
	//
}
