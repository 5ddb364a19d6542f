/*
 * Holds the settings of the video-to-image-files feature: the chosen file format code, window
 * style, path style, a set of integer switches and one settings object per image format. A single
 * static keeper, loaded through MuiParms.parmsListAndLoad when the class initializes, is the
 * shared copy. Dialogs edit a deep clone from getKeeperCopy and hand their object back with
 * setKeeper. getParmsSaveee and setParmsSaveee expose that same static keeper from any instance.
 */
import java.io.Serializable;

class PIXCISeqFileParms extends PIXCISeqCaptureParms
					 implements Cloneable,Serializable
{
	public int fileop;
	public int filefiles;
	public long idImageObj;
	public int windowStyle;

	public int ftpOn;
	public int ftpMode;
	public int ftpToTmp;
	public int cpyToTmp;
	public double ftpTimeout;
	public int ftpLog;
	public int httpLog;
	public int httpPort;
	public int httpOn;
	public int updatediskstats;

	ImageBmpParms theImageBmpParms;

	ImageBmpParms theImageAviParms;

    ImageTiffParms theImageTiffParms;


    ImageJPEGParms theImageJPEGParms;

	ImagePGMParms theImagePGMParms;

	ImageFitsParms theImageFitsParms;


/**
 * pathstyle holds one of the PATH constants below; the constructor picks PATHCOMMONPATTERN.
 */
public int pathstyle;
public static final int PATHSIMPLEPATTERN = 1;
public static final int PATHCOMMONPATTERN = 2;
public static final int PATHMULTIPLEPATTERN = 8;


public static final boolean ALLOW_FTS = true;
public static final boolean ALLOW_FTS1 = true;

public static final boolean ALLOW_TIF = true;
public static final boolean ALLOW_TIF1 = true;

public static final boolean ALLOW_PGM = true;
public static final boolean ALLOW_PGM1 = false;

public static final boolean ALLOW_BTF = false;
public static final boolean ALLOW_BTF1 = true;

/**
 * Format codes are character values stored in fileop; the constructor defaults to TYPE_TIF ('T').
 */
public static final int TYPE_TIF = 'T';
public static final int TYPE_BTF = 'U';
public static final int TYPE_TIF1 = 't';
public static final int TYPE_BTF1 = 'u';
public static final int TYPE_BMP = 'B';
public static final int TYPE_FTS1 = 'f';
public static final int TYPE_FTS = 'F';
public static final int TYPE_JPG = 'J';
public static final int TYPE_AVI1 = 'v';
public static final int TYPE_PGM = 'P';
public static final int TYPE_PGM1 = 'p';


public
PIXCISeqFileParms()
{
	fileop = TYPE_TIF;
	filefiles = 'N';
	idImageObj = 0L;
	// windowStyle 50 makes a PIXCISeqFileDialog start with separate viewers unless the CView style
	// forces 49.
	windowStyle = 50;

	ftpOn = 0;
	ftpMode = 'u';
	ftpToTmp = 0;
	cpyToTmp = 0;
	ftpTimeout = 30.;
	ftpLog = 1;
	httpLog = 1;
	httpPort = 80;
	httpOn = 0;
	updatediskstats = 0;

	theImageBmpParms = new ImageBmpParms();
	theImageAviParms = new ImageBmpParms();
	theImageTiffParms = new ImageTiffParms();
	theImageJPEGParms = new ImageJPEGParms();
	theImagePGMParms = new ImagePGMParms();
	theImageFitsParms = new ImageFitsParms();

	pathstyle = PATHCOMMONPATTERN;

	captfieldint = 1;
	capttimeint = 1000.0;
	captbufstart = 0;
	captbufend = Integer.MAX_VALUE;

	theImageJPEGParms.dateSource = 100;
	theImageJPEGParms.dateSource = 100;
}

// --------------------------------------------------------------------

	public Object
clone()
{
	try {if(false)throw new CloneNotSupportedException();
		// After super.clone each of the six format objects is cloned as well, so a copy from
		// getKeeperCopy can be edited without changing the keeper's format settings.
		PIXCISeqFileParms xp = (PIXCISeqFileParms)super.clone();

		xp.theImageBmpParms = (ImageBmpParms)this.theImageBmpParms.clone();
		xp.theImageAviParms = (ImageBmpParms)this.theImageAviParms.clone();
		xp.theImageTiffParms = (ImageTiffParms)this.theImageTiffParms.clone();
		xp.theImageJPEGParms = (ImageJPEGParms)this.theImageJPEGParms.clone();
		xp.theImagePGMParms = (ImagePGMParms)this.theImagePGMParms.clone();
		xp.theImageFitsParms = (ImageFitsParms)this.theImageFitsParms.clone();

		return xp;

	} catch (CloneNotSupportedException xe) {
		// Turns the checked exception into an error, so callers of clone need no handler.
		throw new InternalError();
	}
}

// --------------------------------------------------------------------

private static PIXCISeqFileParms keeper = new PIXCISeqFileParms();

static {
	// Hands keeper to MuiParms.parmsListAndLoad once, at class initialization, before any
	// getKeeperCopy can run.
	MuiParms.parmsListAndLoad(keeper);
}

// --------------------------------------------------------------------

public Object
getParmsSaveee()
{
	// Though an instance method, it returns the static keeper, not this object.
	return keeper;
}

// --------------------------------------------------------------------

public void
setParmsSaveee(Object parmsSaveee)
{
	// Replaces the keeper for every caller; the cast throws ClassCastException for an object of
	// any other type.
	PIXCISeqFileParms.keeper = (PIXCISeqFileParms)parmsSaveee;
}

// --------------------------------------------------------------------

public static void
setKeeper(PIXCISeqFileParms keepseq)
{
	// Stores the object itself, so a caller that keeps editing it afterwards changes the keeper
	// too.
	keeper = keepseq;
}

// --------------------------------------------------------------------

public static PIXCISeqCaptureParms
getKeeperCopy()
{
	// Returns a deep copy typed as the parent class; callers cast it back to PIXCISeqFileParms.
	return (PIXCISeqFileParms)keeper.clone();
}

}
