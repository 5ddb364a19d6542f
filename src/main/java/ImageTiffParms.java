/*
 * Holds TIFF load and save settings. A static keeper, given defaults and then passed to
 * MuiParms.parmsListAndLoad, is the shared template that panels copy through getKeeperCopy and
 * replace through setKeeper.
 */
import java.io.Serializable;

/** Tiff image parms class.
 */
class ImageTiffParms extends ImageFormatParms
									 implements Cloneable, Serializable
	{
	public int	usedfltstrip = 1;
	public int	bitsforbits = 0;
	public int  allbits = 1; 
	public int  bitslsb = 1;
	public double xres = 0.;
	public double yres = 0.;
	public int useres = 0;
	public String date = "";
    /**
     * The palette choice for the current load, set by the load panel and read by ImageTiffIO.load
     * and loadseq.
     */
    public int tempLoadData = 0;
    
	public ImageTiffParms()
		{
		dateStyle = 116;
		}

	private static ImageTiffParms	keeper;

	static
		{
		keeper = new ImageTiffParms();
		keeper.s.tiff_description = "";
		keeper.s.tiff_copyright = "";
		keeper.s.tiff_compression = 1;
		keeper.s.tiff_palette = 1;
		keeper.s.tiff_maxstripsize = 0;
		keeper.loadData = 1;
		MuiParms.parmsListAndLoad(keeper);
		}

	public Object getParmsSaveee()
		{return keeper;}
	public void setParmsSaveee(Object parms)
		{keeper = (ImageTiffParms)parms;}

	public static void setKeeper(ImageTiffParms parms)
		{keeper = parms;}
	public static ImageTiffParms getKeeperCopy()
		{return (ImageTiffParms)keeper.clone();}

	}
