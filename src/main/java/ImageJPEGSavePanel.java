/*
 * Builds a tabbed settings panel for saving JPEG images and turns the chosen settings into the
 * file info the writer uses. The constructor starts from an ImageJPEGParms (the caller's, or
 * ImageJPEGParms.getKeeperCopy()). It binds each widget to a variable set from those parms and
 * lays the widgets out in Quality, Info, Aspect, Date and optional I/O cards. It then copies the
 * widget values back. getMuiInput copies the widgets into parms, and getJpximfileinfo and
 * getImageJPEGParms read parms to fill the comment, resolution, quality and date fields. dispose
 * stores parms as the keeper, so the next panel built without parms starts from them.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.text.DateFormat;

class ImageJPEGSavePanel extends ImageFormatSavePanel implements MuiInputee
{
protected		MuiNumInput		ni_xres;
protected		MuiNumInput		ni_yres;
protected		MuiNumInput		ni_quality;
protected		MuiListInput	lst_encodeMode;	// integer or floated encoding
protected		MuiListInput	lst_restype;
protected		MuiTextInput	txt_comment;
protected		ImageJPEGParms	parms;
protected		Jpximagedata	ipdata;
protected		MuiDoxInput		dox_bits;
protected		PickThreadPanel	lst_threadN;

/**
 * Points the subclass-typed parms field at the object held by the superclass, so both refer to the
 * same settings; it must run right after super(...) because every later step reads this.parms.
 */
private void	fixParms		(Jpximagedata inputdata, Jpximagedata outputdata)
{
	this.parms	= (ImageJPEGParms)super.parms;
}

public
ImageJPEGSavePanel (Jpximagedata inputdata, Jpximagedata outputdata, ImageJPEGParms parms)
{
	// With null parms the panel starts from ImageJPEGParms.getKeeperCopy(), the settings that
	// dispose last stored through setKeeper.
	super(parms!=null? parms: ImageJPEGParms.getKeeperCopy());

	this.fixParms(inputdata, outputdata);
}

public
ImageJPEGSavePanel (Jpximagedata inputdata, Jpximagedata outputdata, ImageJPEGParms parms, String appLabel, double dpi)
{
	// Delegates with an empty options string, so none of the Narrow, ThreadSelect, I/OBuffer or
	// FileDate choices apply.
	this(inputdata, outputdata, parms, appLabel, "", dpi);
}

public
ImageJPEGSavePanel (Jpximagedata inputdata, Jpximagedata outputdata, ImageJPEGParms parms, String appLabel, String options, double dpi)
{
	// Delegates with null for ifcp, the capture parameters.
	this(inputdata, outputdata, parms, appLabel, options, dpi, null);
}

public
ImageJPEGSavePanel (Jpximagedata ipdata, Jpximagedata opdata, ImageJPEGParms theParms, String appLabel, String options, double dpi, ImageFileCaptureParameters ifcp)
{
	super(theParms!=null? theParms: ImageJPEGParms.getKeeperCopy(), appLabel, options, ifcp, "Comment");

	MoiFrases			frases;		// applet phrase manager
	this.ipdata	= ipdata;

	this.fixParms(ipdata, opdata);


	// Settings whose idXXAP differs from the running application's id are reset once: bits to 8,
	// resolution units to 0 and the aspect from dpi. The id is then stamped, so later panels keep
	// the values chosen since.
	if (this.parms.idXXAP	!= XXAP.getID())
	{
		this.parms.bits	= ipdata.i_bitsused <=8 ? 8: 12;

		this.parms.bits	= 8;

		this.parms.restype	= 0;

		// A dpi of 0 gives the neutral 1:1 aspect.
		if (dpi == 0)
			this.parms.xres	= this.parms.yres	= 1;
		else
		{
			// A nonzero dpi becomes a whole-number pair with 65535 passed as the limit, matching
			// the 0..65535 range of the resolution inputs; ratio[0] becomes the horizontal value
			// and ratio[1] the vertical one.
			int[]		ratio	= IntX.doubleToRatio(dpi, 65535, 0);

			this.parms.xres	= ratio[0];
			this.parms.yres	= ratio[1];
		}

		this.parms.idXXAP	= XXAP.getID();
	}

	// Limited and lite modes run one thread; every mode is then capped at 8, so a stored value of
	// 12 becomes 8.
	if (XxapIpr.isLtdMode(false) || XxapIpr.isLiteMode(false))
		this.parms.threadN = 1;
	// limit it here
	this.parms.threadN	= Math.min(this.parms.threadN, 8);

	frases	= new MoiFrases(this.getClass());
	
	// Options are matched by substring, so any string containing Narrow selects the compact
	// layout; options must not be null.
	boolean				narrow	= options.indexOf("Narrow") >= 0;

	// Field values
	// Quality Box
	this.ni_quality	= new MuiNumInput(this, frases, "Compression Quality", appLabel+"Compression Quality",
		new RefIntVar(this.parms.quality), new MoiConstraintLong(1, 1000), new MoiStrLongScale(1), new MoiIncDecLong(50), MuiStyle.intWidth, 4259872);
	this.ni_quality.setUnits(frases, "%");
	// The list stores the character code of the chosen item, 'f' or 'i', in encodeMode, which
	// later becomes jpeg_encodeMode.
	this.lst_encodeMode	= new MuiListInput(this, new RefIntVar(this.parms.encodeMode), frases, "Encode Mode", appLabel+"Encode Mode", MuiStyle.intWidth, true, 32);
	this.lst_encodeMode.addItem(frases, "Floating Code", 'f');
	this.lst_encodeMode.addItem(frases, "Integer Code", 'i');
	this.lst_encodeMode.fixVar();
	// Only the 8-bit choice is offered; its value goes to parms.bits and from there to
	// tiff_bitspersample[0].
	this.dox_bits	= new MuiDoxInput(this, new RefIntVar(this.parms.bits), -1, true, 0);
	this.dox_bits.addItem(frases,	"Save 8 Bits per Pixie", appLabel+"Save 8 Bits per Pixie",	8,	true);
	this.dox_bits.fixVar();
	// The comment field is half as wide in the narrow layout.
	this.txt_comment	= new MuiTextInput(this, frases, "Image Comment", appLabel+"Image Comment", new RefStringVar(this.parms.comment),
		new MoiStrTextHex(1, 'a'), narrow? MuiStyle.strWidth/2: MuiStyle.strWidth, true, 0);
	// ni_date is the superclass's date field, given JPEG-specific labels here.
	this.ni_date.setLabels(frases, "Date&Time Comment", appLabel+"Date/Time Comment");
	// Aspect fields
	this.ni_xres	= new MuiNumInput(this, frases, "Horizontal Resolution", appLabel+"Horizontal Resolution",
		new RefIntVar(this.parms.xres), new MoiConstraintLong(0,65535), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
	this.ni_yres	= new MuiNumInput(this, frases, "Vertical Resolution", appLabel+"Vertical Resolution",
		new RefIntVar(this.parms.yres), new MoiConstraintLong(0,65535), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
	// Resolution units are stored as 0, 1 or 2 and written out as jpeg_dotsUnits.
	this.lst_restype	= new MuiListInput(this, new RefIntVar(this.parms.restype), frases, "Resolution Units", appLabel+"Resolution Units", MuiStyle.intWidth, true, 0);
	this.lst_restype.addItem(frases, ShowFileJPEGInfo.resunitName(0), 0);
	this.lst_restype.addItem(frases, ShowFileJPEGInfo.resunitName(1), 1);
	this.lst_restype.addItem(frases, ShowFileJPEGInfo.resunitName(2), 2);
	this.lst_restype.fixVar();

	// The thread picker exists only with the ThreadSelect option; otherwise lst_threadN stays
	// null, which setActive and getMuiInput check for.
	if (options.indexOf("ThreadSelect") >= 0)
	{
		this.lst_threadN	= new PickThreadPanel(this, new RefIntVar(this.parms.threadN), frases, "Process Threads", appLabel+"Process Threads", MuiStyle.intWidth,
			!XxapIpr.isLtdMode(false) && ! XxapIpr.isLiteMode(false), 32, 7);
		this.lst_threadN.fixVar();
	}

	// copy the initial widget values into the parms
	this.getMuiInput(null);

	// Arrange all the Widgets
	MuiBoxN				boxQuality, boxAspect, boxInfo, boxDate, boxIO;

	// Quality box
	boxQuality	= new MuiBoxN(frases, "Quality", new GridBagLayout());
	// The two layouts differ only in the position values passed for the bits box and the spacer
	// label.
	if (narrow)
	{
		AwtX.gridBagAdd(boxQuality, 2, -1, 1, 1, GridBagConstraints.EAST, this.dox_bits);
		AwtX.gridBagAdd(boxQuality, 2, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
		AwtX.gridBagAdd(boxQuality, 2, -1, 1, 1, GridBagConstraints.EAST, this.ni_quality);
		AwtX.gridBagAdd(boxQuality, 2, -1, 1, 1, GridBagConstraints.EAST, this.lst_encodeMode);
	}
	else
	{
		AwtX.gridBagAdd(boxQuality, 0, -1, 1, 2, GridBagConstraints.EAST, this.dox_bits);
		AwtX.gridBagAdd(boxQuality, 1, -1, 1, 2, GridBagConstraints.EAST, new Label(""));
		AwtX.gridBagAdd(boxQuality, 2, -1, 1, 1, GridBagConstraints.EAST, this.ni_quality);
		AwtX.gridBagAdd(boxQuality, 2, -1, 1, 1, GridBagConstraints.EAST, this.lst_encodeMode);
	}

	// Aspect box
	boxAspect	= new MuiBoxN(frases, "Aspect", new GridBagLayout());
	AwtX.gridBagAdd(boxAspect, 1, -1, 1, 1, GridBagConstraints.EAST, this.ni_xres);
	AwtX.gridBagAdd(boxAspect, 1, -1, 1, 1, GridBagConstraints.EAST, this.ni_yres);

	AwtX.gridBagAdd(boxAspect, 1, -1, 1, 1, GridBagConstraints.EAST, this.lst_restype, MuiStyle.getScaledVerticalInsets(50));
	// Information box
	boxInfo		= new MuiBoxN(frases, "Info", new GridBagLayout());
	AwtX.gridBagAdd(boxInfo, 0, -1, 2, 1, GridBagConstraints.EAST, this.txt_comment);
	// Narrow shows the whole gon_addSettings group in one cell; the wide layout lists six
	// capture-setting texts beside the checkboxes gon_addSettings returns for 8, 1, 4, 2, 16 and
	// 32, in that order.
	if (narrow)
		AwtX.gridBagAdd(boxInfo, 0, -1, 1, 5, GridBagConstraints.EAST, this.gon_addSettings);
	else
	{
	AwtX.gridBagAdd(boxInfo, 1, -1, 1, 1, GridBagConstraints.EAST, this.txt_addACASettings);
	AwtX.gridBagAdd(boxInfo, 1, -1, 1, 1, GridBagConstraints.EAST, this.txt_addCamSettings);
	AwtX.gridBagAdd(boxInfo, 1, -1, 1, 1, GridBagConstraints.EAST, this.txt_addTTGSettings);
	AwtX.gridBagAdd(boxInfo, 1, -1, 1, 1, GridBagConstraints.EAST, this.txt_addADCSettings);
	AwtX.gridBagAdd(boxInfo, 1, -1, 1, 1, GridBagConstraints.EAST, this.txt_addCamStatus);
	AwtX.gridBagAdd(boxInfo, 1, -1, 1, 1, GridBagConstraints.EAST, this.txt_addCamInfo);

	// Checkboxes on the left
	AwtX.gridBagAdd(boxInfo, 0, -1, 1, 1, GridBagConstraints.EAST,gon_addSettings.getComponent1(8,	8));
	AwtX.gridBagAdd(boxInfo, 0, -1, 1, 1, GridBagConstraints.EAST,gon_addSettings.getComponent1(1,	1));
	AwtX.gridBagAdd(boxInfo, 0, -1, 1, 1, GridBagConstraints.EAST,gon_addSettings.getComponent1(4,	4));
	AwtX.gridBagAdd(boxInfo, 0, -1, 1, 1, GridBagConstraints.EAST,gon_addSettings.getComponent1(2,	2));
	AwtX.gridBagAdd(boxInfo, 0, -1, 1, 1, GridBagConstraints.EAST,gon_addSettings.getComponent1(16,	16));
	AwtX.gridBagAdd(boxInfo, 0, -1, 1, 1, GridBagConstraints.EAST,gon_addSettings.getComponent1(32,	32));
	}


	// Date Box
	boxDate	= new MuiBoxN(frases, "Date&Time Info", new GridBagLayout());
	AwtX.gridBagAdd(boxDate, 0, -1, 3, 1, GridBagConstraints.CENTER, this.ni_date);
	AwtX.gridBagAdd(boxDate, 1, -1, 1, 4, GridBagConstraints.EAST, this.dox_dateStyle,  MuiStyle.getScaledVerticalInsets(100));
	AwtX.gridBagAdd(boxDate, 2, -1, 1, 3, GridBagConstraints.EAST, this.dox_dateSource, MuiStyle.getScaledVerticalInsets(100));

	// I/O Options
	boxIO	= new MuiBoxN(frases, "I/O Options", new GridBagLayout());
	// Each I/O control is placed only when its own option is present.
	if (options.indexOf("I/OBuffer") >= 0)
	{
		AwtX.gridBagAdd(boxIO, 2, -1, 1, 1, GridBagConstraints.EAST, this.on_bufiodefault);
		AwtX.gridBagAdd(boxIO, 2, -1, 1, 1, GridBagConstraints.EAST, this.ni_bufiosize);
	}
	if (options.indexOf("ThreadSelect") >= 0)
		AwtX.gridBagAdd(boxIO, 2, -1, 1, 1, GridBagConstraints.EAST, this.lst_threadN, MuiStyle.getScaledVerticalInsets(150));
	AwtX.gridBagAdd(boxIO, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
	if (options.indexOf("FileDate") >= 0)
		AwtX.gridBagAdd (boxIO, 0, -1, 1, 3, GridBagConstraints.EAST, this.dox_fileDate);	

	// Put everything in a tabbed layout card
	MuiCard				muicard;
	muicard	= new MuiCard(131072);
	muicard.addCard(frases,"JPEG Quality",		boxQuality);
	muicard.addCard(frases,"JPEG Info",			boxInfo);
	muicard.addCard(frases,"JPEG Aspect",		boxAspect);
	muicard.addCard(frases,"JPEG Date", boxDate);
	// The I/O card is added only for the styles tested here and only if at least one I/O option
	// was given; otherwise boxIO would hold just a spacer.
	if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
	  && (options.indexOf("I/OBuffer") >= 0 || options.indexOf("FileDate") >= 0 || options.indexOf("ThreadSelect") >= 0))
	muicard.addCard(frases,"JPEG I/O",			boxIO);

	// Set up main Layout
	swingSetLayout(new GridBagLayout());
	AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, muicard);

	// setMuiConstraints(null) sets the date field's formatter for the current dateStyle, and
	// setDate then copies the formatted date into parms.date; both need the widgets built above.
	this.setMuiConstraints(null);
	this.setMuiDisable();
	this.setDate();
	this.setAddSettings();
	this.startrun();
}

public void
dispose()
{
	// Storing parms as the keeper makes the next panel built with null parms start from these
	// settings.
	ImageJPEGParms.setKeeper(this.parms);

	super.dispose();
}

protected void
buildDateStyle	(ImageFormatParms parms, MoiFrases frases, String appLabel)
{
	// The style codes are 't', 'm', 'u' and '\0'; None stores 0, which makes getJpximfileinfo and
	// getImageJPEGParms skip the date comment.
	this.dox_dateStyle	= new MuiDoxInput(this, new RefIntVar(parms.dateStyle), -1, true, 0);
	this.dox_dateStyle.addItem(frases,	"Second Resolution",	appLabel+ "Date&Time Format: Second Resolution",		't', true);
	this.dox_dateStyle.addItem(frases,	"Millisec. Resolution",	appLabel+ "Date&Time Format: Millisec. Resolution",		'm', true);
	this.dox_dateStyle.addItem(frases,	"Microsec. Resolution",	appLabel+ "Date&Time Format: Microsec. Resolution",		'u', true);
	this.dox_dateStyle.addItem(frases,	"None",					appLabel+ "Date&Time Format: None",						'\0', true);
	this.dox_dateStyle.fixVar();
}
	
public void
setActive	(boolean active, int styleIn, int styleTxt)
{
	this.active			= active;
	this.appear			= styleIn;
	this.commentAppear	= styleTxt;
		
	this.ni_xres.setActive		(active, styleIn);
	this.ni_yres.setActive		(active, styleIn);
	this.ni_quality.setActive	(active, styleIn);
	this.lst_encodeMode.setActive	(active, styleIn);
	this.lst_restype.setActive	(active, styleIn);
	this.dox_bits.setActive		(active, styleIn);
	this.txt_comment.setActive	(active, styleTxt);
	if (this.lst_threadN != null)
		this.lst_threadN.setActive	(active, styleIn);
	super.setActive(active, styleIn, styleTxt);
}

/**
 * A null window stands for every widget. The date formatter is rebuilt only then or when the date
 * style box itself changed; other widgets leave it as it is.
 */
protected void
setMuiConstraints	(Object window)
{
	// the date field's format follows the selected date style
	if (window == null || window == this.dox_dateStyle)
		this.ni_date.setStr(new MoiStrDateX(this.dateSyleToFormat(this.parms.dateStyle), true, false));
	super.setMuiConstraints(window);
}

protected DateFormat
dateSyleToFormat(int dateStyle)
{
	// 'm' maps to key 1 (milliseconds) and 'u' to key 0 (milliseconds plus the ".UUU" part).
	// Anything else, including 't' and 0, maps to key 2 (whole seconds).
	switch (dateStyle)
	{
	case 'm':
		return ImageJpegIO.enumDateFormats(1);
	case 'u':
		return ImageJpegIO.enumDateFormats(0);
	default:
		return ImageJpegIO.enumDateFormats(2);
	}			
}

protected synchronized void
setDate	()
{
	super.setDate();

	// Keeps parms.date equal to the text the date field shows under its current formatter.
	this.parms.date	= this.ni_date.getStr().valueStr(this.ni_date.getTheVar());
}

protected void
getMuiInput	(Object window)
{
	// Pulls every widget's value into parms, then lets the superclass copy its own fields; the
	// constructor relies on parms matching the widgets afterwards.
	this.parms.comment= ((RefString)this.txt_comment.getTheVar()).get();
	this.parms.quality= ((RefInt)this.ni_quality.getTheVar()).get();
	this.parms.xres	= ((RefInt)this.ni_xres.getTheVar()).get();
	this.parms.yres	= ((RefInt)this.ni_yres.getTheVar()).get();
	this.parms.bits	= this.dox_bits.getTheVar().get();
	this.parms.encodeMode= this.lst_encodeMode.getTheVar().get();
	this.parms.restype	= this.lst_restype.getTheVar().get();
	this.parms.date			= this.ni_date.getStr().valueStr(this.ni_date.getTheVar());
	if (this.lst_threadN != null)
		this.parms.threadN	= this.lst_threadN.getTheVar().get();
	super.getMuiInput(window);
}

public Jpximfileinfo
getJpximfileinfo()
{
	// Builds a fresh record from parms only, not from the widgets, so edits appear only after
	// getMuiInput has run.
	Jpximfileinfo		retfileinfo= new Jpximfileinfo();

	retfileinfo.tiff_bitspersample[0]= this.parms.bits;
	retfileinfo.jpeg_dotsPerHUnit= this.parms.xres;
	retfileinfo.jpeg_dotsPerVUnit= this.parms.yres;
	retfileinfo.jpeg_dotsUnits= this.parms.restype;
	retfileinfo.jpeg_quality= this.parms.quality;
	retfileinfo.jpeg_encodeMode= this.parms.encodeMode;
	if (this.parms.comment.length() > 0)
		retfileinfo.jpeg_comments[0]	= this.parms.comment;
	if (this.parms.dateStyle != 0)
	{
		// For date sources 'd' and 'c' the date comment is the current system time in the date
		// field's format, with 0 as the second stamp element; other sources use the stored
		// parms.date text. Both get the dateTimeFlag prefix, so the comment reads "Date&Time="
		// followed by the time.
		if (this.parms.dateSource == 'd' || this.parms.dateSource == 'c')
		{
			long[]				stamp	= new long[] {WinPeer.sysTimeMillis(), 0};
			retfileinfo.jpeg_comments[1]= ImageJpegIO.dateTimeFlag
				+ this.ni_date.getStr().valueStr(new RefLongsVar(stamp));
		}
		else
			retfileinfo.jpeg_comments[1]	= ImageJpegIO.dateTimeFlag + this.parms.date;
	}
	// Capture text chosen by addSettings is appended to the comment, so "lab" with capture text
	// "G=2" becomes "labG=2"; with no comment the capture text stands alone.
	if (this.parms.addSettings != 0 && this.captureParameters != null)
	{
		String			capstr= this.captureParameters.getCaptureParameters(this.parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
		if (capstr != null)
			retfileinfo.jpeg_comments[0]=
				retfileinfo.jpeg_comments[0] != null?
					retfileinfo.jpeg_comments[0] + capstr:
					capstr;
	}

	return retfileinfo;
}

public ImageJPEGParms
getImageJPEGParms	()
{
	// Fills the clone's s record with the same values getJpximfileinfo produces; slot 0 is set to
	// null when the comment is empty, so an older comment held in s is not carried over.
	ImageJPEGParms		retparms	= (ImageJPEGParms)this.parms.clone();

	retparms.s.tiff_bitspersample[0]= this.parms.bits;
	retparms.s.jpeg_dotsPerHUnit= this.parms.xres;
	retparms.s.jpeg_dotsPerVUnit= this.parms.yres;
	retparms.s.jpeg_dotsUnits= this.parms.restype;
	retparms.s.jpeg_quality = this.parms.quality;
	retparms.s.jpeg_encodeMode= this.parms.encodeMode;
	if (this.parms.comment.length() > 0)
		retparms.s.jpeg_comments[0]	= this.parms.comment;
	else
		retparms.s.jpeg_comments[0]	= null;
	if (this.parms.dateStyle != 0)
	{
		if (this.parms.dateSource == 'd' || this.parms.dateSource == 'c')
		{
			long[]				stamp	= new long[] {WinPeer.sysTimeMillis(), 0};
			retparms.s.jpeg_comments[1]= ImageJpegIO.dateTimeFlag
				+ this.ni_date.getStr().valueStr(new RefLongsVar(stamp));
		}
		else
			retparms.s.jpeg_comments[1]	= ImageJpegIO.dateTimeFlag + this.parms.date;
	}
	if (this.parms.addSettings != 0 && this.captureParameters != null)
	{
		String			capstr= this.captureParameters.getCaptureParameters(this.parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);
		if (capstr != null)
			retparms.s.jpeg_comments[0]=
				retparms.s.jpeg_comments[0] != null?
					retparms.s.jpeg_comments[0] + capstr:
					capstr;
	}

	return retparms;
}

}
