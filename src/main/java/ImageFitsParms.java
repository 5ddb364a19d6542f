/*
 * Holds the FITS load and save settings, with one shared static instance that serves as the saved
 * defaults and is handed out as clones.
 */
import java.text.DateFormat;

class ImageFitsParms extends ImageFormatParms implements Cloneable
{
	public int		loadresizemode		= 110;
	public int		bitsforbits		= 0;
	public int		allbits			= 1;
	public int		bitslsb			= 1;
	public int		date2Style		= 0;
	public DateFormat	date2Format		= MuiStyle.dateFormat;
	public int		date2Source		= 100;

public						ImageFitsParms ()
	{
		dateStyle					= 115;
	}

private static ImageFitsParms		keeper;

static
	{
	Jpximfileinfo	fileinfo;

		// The shared instance is built once when the class loads, given an empty comment and
		// colorpacked 2, then passed to MuiParms.parmsListAndLoad.
		keeper		= new ImageFitsParms ();

		fileinfo		= keeper.s;
		fileinfo.fits_comment	= "";
		fileinfo.fits_colorpacked	= 2;

		MuiParms.parmsListAndLoad (keeper);
	}

@Override
public Object			getParmsSaveee ()
	{
		return keeper;
	}

@Override
public void				setParmsSaveee (
Object		keeper
)
	{
		ImageFitsParms.keeper	= (ImageFitsParms) keeper;
	}

public static void		setKeeper (
ImageFitsParms		keeper
)
	{
		ImageFitsParms.keeper			= keeper;
	}

public static ImageFitsParms	getKeeperCopy ()
	{
		// Returns a clone of the shared instance rather than the instance itself; setKeeper and
		// setParmsSaveee replace the shared instance.
		return (ImageFitsParms) (keeper.clone ());
	}
}
