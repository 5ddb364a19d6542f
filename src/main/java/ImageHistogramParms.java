/** Parameter class for the histogram
 */
@SuppressWarnings("serial")
class ImageHistogramParms extends MuiParms implements Cloneable
{
	public int livemode = 0;					// 0 is old (Reset button),  1 is condensed
	public int curbufmode = 1;					// 1 is current image source or 0 if current buffer
	public int diffmode = 100;					// which diff image to use, 100 for none
	public int dispMenubar = 1;					// if 1 then a menubar will be displayed else we don't show a menubar
	public int threadN = 1;						// use this many CPUs for histogram/stats calculation  

	public Object clone() { return super.clone(); } 

	
	/**
	 * Holds the shared defaults; handed to parmsListAndLoad once, when the class loads.
	 */
	static private ImageHistogramParms keeper = new ImageHistogramParms();
	static { parmsListAndLoad(keeper); }
	
	public Object getParmsSaveee () { return keeper; }
	public void setParmsSaveee (Object o) { keeper = (ImageHistogramParms)o; } ;
	static public void setKeeper (ImageHistogramParms h) { keeper = h; }
	/**
	 * Returns a clone, while setKeeper stores the caller's object itself.
	 */
	static public ImageHistogramParms getKeeperCopy () { return (ImageHistogramParms) keeper.clone(); }
}
