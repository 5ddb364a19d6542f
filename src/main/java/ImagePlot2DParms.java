/**
 * Plot modes are stored as character codes in plotrow.
 */
class ImagePlot2DParms extends MuiParms
implements Cloneable
{
// plot modes
	static final int MODE_ROW = 'r';
	static final int MODE_COL = 'c';
	static final int MODE_PIX_B = 'b';
	static final int MODE_ROWS_Y = 'R';
	static final int MODE_ROWS_B = '0';
	static final int MODE_COLS_X = 'C';
	static final int MODE_COLS_B = '!';

	public Jpxyz pos = new Jpxyz(0,0,0);
	/* link cursor xyplot with seqaoi readoff? */
	public int cursorlink = 1;
	/* link xyplot with seq buffer readoff? */
	public int seqbuflink = 1;
	/* link xyplot with buffered image? */
	public int bufferlink = 1;
	/* 'buffered image' linked slice */
	public int seqbufstrt = 0, seqbufend = 0;
	/* link with probe? */
	public int probelink = 0;
	/* plot row or col */
	public int plotrow = MODE_ROW;
	/* plot stack */
	public int seqstack = 0;
	/* mapping mode */
	public int mapMode = 122;
	/* colorspace */
	ColorSpace colorspace = new ColorSpace(1);
	/* image viewer colorspace */
	int cs4iwtcs = 1;
	// display menubar
	int dispMenubar = 1;

// Cloneable
	@Override
	public Object clone()
	{
		ImagePlot2DParms cc = (ImagePlot2DParms)super.clone();
		// Position and colorspace are copied so a clone can be edited without changing the keeper.
		cc.pos = (Jpxyz)this.pos.clone();
		cc.colorspace = (ColorSpace)this.colorspace.clone();
		return cc;
	}; //clone

// the keeper
	private static ImagePlot2DParms keeper = new ImagePlot2DParms();
	static {MuiParms.parmsListAndLoad(keeper);}
	/**
	 * Both the saver methods and setKeeper read or replace the one static keeper shared by every
	 * instance.
	 */
	@Override
	public Object getParmsSaveee(){return keeper;}
	@Override
	public void setParmsSaveee(Object keeper){this.keeper = (ImagePlot2DParms)keeper;}
	public static void setKeeper(ImagePlot2DParms keeper){ImagePlot2DParms.keeper = keeper;}
	/**
	 * Callers get a copy, so changes stay out of the keeper until setKeeper is called.
	 */
	public static ImagePlot2DParms getKeeperCopy(){return (ImagePlot2DParms)keeper.clone();}
} //class
