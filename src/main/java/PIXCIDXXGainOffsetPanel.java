/*
 * Builds a panel where the user picks a per-pixel correction mode (offset, gain, gain², defect, or
 * their hot/cold 1-Point and 2-Point forms), turns it on or off, and extracts, clears, loads or
 * saves the reference buffers used by the capture library. User events arrive in muiAction. Mode
 * and switch changes are written into the library's video state by setXXLIB and read back by
 * updateFromXXLIB, which also runs when pxlib posts "formatChanged". Buffer work is done by a Run
 * worker, and starters only launch one while thrd is null; each Run takes a modify token, rewrites
 * the state for its operation, works on the reference images and restores the saved state in
 * finally. setMuiDisable recomputes which controls are active after each change, and showAndTell
 * must run after construction to read state and register the observers.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;
import java.util.Observable;
import java.util.Observer;

//**********************************************************************
//       PIXCIDXXGainOffsetPanel
//	UI comp for configuring and managing Gain & Offset functions.
// **********************************************************************
class PIXCIDXXGainOffsetPanel extends MuiPanel
	implements
			MuiInputee,
			ImageVatcher,
			Observer
{
  // options
public static final int			  AVERAGEBUFFERSMODE = 1;
/**
 * Bit flags for the constructors' options argument, each tested with a mask in the full
 * constructor; e.g. HOTCOLDMODE|CONTRASTMODE = 8|16 = 24 turns on the Hot/Cold labels and the
 * contrast controls. NOTINLITE makes muiAction reset mode or switch to 0 whenever demo or lite
 * mode is reported.
 */
public static final int			  NOTINLITE = 2;
public static final int			  HOTCOLDMODE = 8;
public static final int			  ALLOWDPC = 32;
public static final int			  ALLOWGAIN2 = 64;
public static final int			  OLDNORMLABEL = 256;
public static final int			  TRUEGAIN = 4;
public static final int			  CONTRASTMODE = 16;

// constants
public static final boolean ARG0ISLOG = true;

// References and related
protected PIXCIDXXGainOffsetParms parms;
/**
 * Capture library handle: getState and defineState read and write the video state slot, and as an
 * Observable it delivers the "formatChanged" notices handled in update.
 */
protected Kpxlib pxlib;
/**
 * May be null: setXXLIB and updateFromXXLIB then return at once, showAndTell registers nothing,
 * and no worker is ever started.
 */
protected VideoImageObj imageobj;
/**
 * Supplies the current buffer for single-image extraction and the video control that snap polls
 * for new frames.
 */
protected ImageVorkerVideo imagevorker;

// General user input
protected MuiListInput lst_gocmode;
protected MuiNumInput ni_contrastOffset;
protected MuiNumInput ni_contrastGain;
protected MuiNumInput ni_dpcThreshold,ni_dpcThreshold2;
protected MuiListInput lst_dpcNeighborhood;
protected MuiNumInput ni_extractBufferN;

// Command buttons
protected MuiButton
	btn_applydpc,
	btn_applyoffs,btn_applycold,
	btn_applygain,btn_applygain2,btn_applyhot,
	btn_cleardpc,
	btn_clearoffs,btn_clearcold,
	btn_cleargain,btn_cleargain2,btn_clearhot,
	btn_clearcontrast,
	btn_savedpccoef,
		btn_saveoffsdpccoef,
		btn_saveoffscoef,
		btn_savecoldcoef,
	btn_savehotcoef,btn_savegaincoef,btn_savegain2coef,
	btn_loaddpccoef,
		btn_loadoffsdpccoef,
		btn_loadoffscoef,
		btn_loadcoldcoef,
	btn_loadhotcoef,btn_loadgaincoef,btn_loadgain2coef,
		btn_loadoffsimage,btn_loadcoldimage,
	btn_loadhotimage,btn_loadgainimage,btn_loadgain2image,
	btn_savedpclist,btn_loaddpclist;
/**
 * Choice inputs whose item ids go straight into parms: buffer source 99 existing, 'a' (97) average
 * all, 'S' (83) one snap, 29 N snaps; gain target 97 mean, 109 max, 77 min; hot target with the
 * percent held in the high byte.
 */
protected MuiDoxInput dox_bufferMode,dox_extractGainMode,dox_extractHotTarget;

// Query inputs
protected MuiOnInput on_autoClear;

// Flipper panel to show appropriate widgets as needed
protected MuiFlip flp_saveOffsVsOffsdpc,
	flp_loadOffsVsOffsdpc,
	flp_saveDpcVs,
	flp_loadDpcVs,
	flp_saveGoVsHc,
	flp_loadGoVsHc,
	flp_loadimageGoVsHc,
	flp_extract,
	flp_applyGoVsHc,
	flp_clearGoVsHc,
	flp_targetGoVsHc; 
/**
 * Created only when ALLOWDPC is set, which is why setMuiDisable tests it for null before flipping
 * it.
 */
protected MuiFlip flp_dcpParms=null;
protected MuiCard card;
protected MuiPanel pan1,pan3;
/**
 * Master on/off switch; its value is mirrored in goconoff and becomes the hold bit in setXXLIB
 * when it is off.
 */
protected MuiOnBtnInput on_goconoff;

// Alert message Strings
protected Frase mesgErr2;
/**
 * Templates filled by buildMesg(Frase): {0} and {1} take the capitalized and lower-case gain/hot
 * word, {2} and {3} the offset/cold word.
 */
protected Frase mesgErr3;
protected Frase mesgErr4;
protected Frase mesgErr5;
protected Frase mesgErr6;
protected Frase mesgDpc0;
protected Frase mesgDpc1;
protected Frase mesgLoad;
protected Frase mesgSnapVideo;
protected Frase mesgNotEnufMemory;
protected String mesgNounGOC; // used in statbar
protected String mesgNameGOC; // used in statbar

// Control vars
protected String nounGOC;
/**
 * 1 when corrections are on, 0 when off; updateFromXXLIB sets it to 1 only when the raw library
 * mode word equals one of the known codes with no hold bit set.
 */
protected int goconoff;
/**
 * Panel mode code, one of the list item ids: 0 None, 103 gain, 111 offset, 11100 offset & defect,
 * 11433 gain & offset, 1143300 with defect, 1177599 gain² & offset, 117759900 with defect. It
 * drives setXXLIB, setMuiDisable and the Run branches.
 */
protected int gocmode;
/**
 * Last nonzero mode seen by getMuiInput; it keeps its value when the list is set back to None.
 */
protected int gocmodeflp;
protected int options;
/**
 * Set to true by stoprun to ask the worker to stop; the N-snap loop and the histogram scan in
 * getTargetStatistic test it, and each starter resets it to false before a new worker.
 */
protected volatile boolean thrdflag=false;
/**
 * The running worker, or null. Starters test it for null and drop the request otherwise, so a
 * click while a worker runs is ignored rather than queued; Run.run clears it at the end of its
 * finally block.
 */
protected volatile Thread thrd=null;
// Labeling for Hot/Cold function
protected String textGainHot;
protected String textgainhot;
protected String textOffsetCold;
protected String textoffsetcold;
/**
 * Only one pair is filled: hot/cold mode sets the hot and cold tips, the other mode sets the gain
 * and offset tips, and the unused pair stays empty when appended to button tips.
 */
protected String textGainTip="";
protected String textOffsetTip="";
protected String textHotTip="";
protected String textColdTip="";
protected Frase mesgGainHot;
protected Frase mesggainhot;
protected Frase mesgOffsetCold;
protected Frase mesgoffsetcold;
protected String textnormalization;
protected String textPixelNormalization;
/**
 * Mean of the cold reference, measured with statistic 97 after cold extraction or load and by
 * STATSCOLD. setContrast copies it into arg[4] in contrast-cold 1-Point mode, and clearing cold or
 * clearing all sets it back to 0.
 */
protected int coldMean=0;
/**
 * All derived from options in the constructor and never reassigned afterwards, so the panel's
 * layout and behavior stay fixed for its lifetime.
 */
protected boolean
	doHotCold, // hot-cold operation
	doDpcOffsCombo,
	doContrast,doContrastCold,
	doGainSqr,
	doDefectCorrect,
	doTrueGain,
	doFFCLabel;
// private flag bits
private final int FLAGRESERVEONLY=Integer.MIN_VALUE;
private final int FLAGHOTCOLDMODE=(1<<30);
// ops
public final int APPLYOFFSET=1;
/**
 * Operation codes passed to Run. They are also the MuiButton ids and the indexes into
 * dlg_loadsave, so one id selects both a button's worker operation and its file dialog slot, and
 * every id must stay below _LOADSAVECNT.
 */
public final int APPLYCOLD=2;
public final int APPLYGAIN=3;
public final int APPLYGAIN2=4;
public final int APPLYHOT=5;
public final int APPLYDPC=6;
public final int CLEAROFFSET=7;
public final int CLEARCOLD=8;
public final int CLEARGAIN=9;
public final int CLEARGAIN2=10;
public final int CLEARHOT=11;
public final int CLEARDPC=12;
public final int AUTOCLEARALL=13;
public final int SAVEOFFSETCOEF=14;
public final int SAVECOLDCOEF=15;
public final int SAVEGAINCOEF=16;
public final int SAVEHOTCOEF=17;
public final int SAVEGAIN2COEF=18;
public final int SAVEOFFSDPCCOEF=19;
public final int SAVEDPCCOEF=20;
public final int SAVEDEFECTLIST=21;
public final int LOADOFFSETCOEF=22;
public final int LOADCOLDCOEF=23;
public final int LOADGAINCOEF=24;
public final int LOADHOTCOEF=25;
public final int LOADGAIN2COEF=26;
public final int LOADOFFSDPCCOEF=27;
public final int LOADDPCCOEF=28;
public final int LOADGAINIMAGE=29;
public final int LOADGAIN2IMAGE=30;
public final int LOADOFFSETIMAGE=31;
public final int LOADCOLDIMAGE=32;
public final int LOADHOTIMAGE=33;
public final int LOADDEFECTLIST=34;
public final int SETCONTRAST=35;
public final int CLEARCONTRAST=36;
public final int CLEARHOTIF0=37;
public final int STATSCOLD=38;
public final int _LOADSAVECNT=39; // array size
// Load/save dialogs
protected MuiDialog[] dlg_loadsave =  new MuiDialog[_LOADSAVECNT];

// Constructors

public PIXCIDXXGainOffsetPanel(
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker)
{	
	// Builds the panel with no options and the keeper parms; unlike the options constructors it
	// does not call showAndTell, so no state is read and no observer is registered until that is
	// called.
	this(true,xxlib,imageobj,imagevorker,null,0);
}

public PIXCIDXXGainOffsetPanel(
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	PIXCIDXXGainOffsetParms parms)
{	
	// Same as the previous constructor but with caller-supplied parms; showAndTell is likewise not
	// called here.
	this(true,xxlib,imageobj,imagevorker,parms,0);
}

public PIXCIDXXGainOffsetPanel(
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int options)
{
	// After the full build, showAndTell reads the library state into the widgets and registers the
	// panel as watcher and observer.
	this(true,xxlib,imageobj,imagevorker,null,options);
	showAndTell();
}

public PIXCIDXXGainOffsetPanel(
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	PIXCIDXXGainOffsetParms parms,
	int options)
{
	// Same as the previous constructor, with caller-supplied parms kept by reference.
	this(true,xxlib,imageobj,imagevorker,parms,options);
	showAndTell();
}

/**
 * The two flags stand for options: the first for AVERAGEBUFFERSMODE and ALLOWGAIN2,
 * the second for ALLOWDPC.
 */
public PIXCIDXXGainOffsetPanel(
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	boolean averagegain2,
	boolean dpc)
{
	// Example: averagegain2 true and dpc false gives AVERAGEBUFFERSMODE|ALLOWGAIN2 = 1|64 = 65;
	// both true gives 65|32 = 97.
	this(xxlib,imageobj,imagevorker,
		(averagegain2 ? AVERAGEBUFFERSMODE|ALLOWGAIN2 : 0) | (dpc ? ALLOWDPC : 0));
}

public PIXCIDXXGainOffsetPanel(
	boolean incomplete,
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int options)
{
	// Does not call showAndTell; state reading, reserved-buffer setup and observer registration
	// wait until it is called.
	this(incomplete,xxlib,imageobj,imagevorker,null,options);
}

public PIXCIDXXGainOffsetPanel(
	boolean incomplete,
	Kpxlib xxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	PIXCIDXXGainOffsetParms parms,
	int options)
{
	super();

	this.imageobj=imageobj;
	this.imagevorker=imagevorker;
	this.pxlib=xxlib;
	this.options=options;

	// translation tool
	MoiFrases p=new MoiFrases(this.getClass());

	// based on options
	this.doHotCold=((options&HOTCOLDMODE)!=0);
	this.doDefectCorrect=((options&ALLOWDPC)!=0);
	this.doGainSqr=((options&ALLOWGAIN2)!=0);
	// Combined storage, with defect flags in the top two bits of the offset buffer, applies only
	// with ALLOWDPC and without TRUEGAIN; e.g. options 32 gives true, 32|4 = 36 gives false.
	this.doDpcOffsCombo=doDefectCorrect && (options&TRUEGAIN)==0;
	// Contrast is only enabled together with hot/cold mode; without HOTCOLDMODE both contrast
	// flags keep their default false.
	if (this.doHotCold) 
		this.doContrast=this.doContrastCold=((options&CONTRASTMODE)!=0);
	this.doTrueGain = (options&TRUEGAIN)!=0;
	doFFCLabel = (options&OLDNORMLABEL)==0;
	doFFCLabel = false; // always off
	
	// use filer's parms?
	if (parms != null) {
		// The caller's object is kept by reference, so edits made here are seen by the caller;
		// otherwise getKeeperCopy supplies it and dispose stores it back with setKeeper.
		this.parms = parms;
	} else {
		// use the keepers parms
		this.parms = PIXCIDXXGainOffsetParms.getKeeperCopy();
	}
	// hot-cold override?
	if (this.doHotCold) {		// override for Hot-Cold
		// GUI labels
		this.textGainHot = "Hot"; this.textgainhot="hot";
		this.textOffsetCold = "Cold"; this.textoffsetcold="cold"; 		
		this.textHotTip = "The image should be of a uniform hot plate, but not saturated.";
		this.textColdTip = "The image should be of a uniform cold plate.";
		// message tags
		this.mesgOffsetCold = p.ftext("Cold");
		this.mesgoffsetcold = p.ftext("cold"); 	
		this.mesgGainHot = p.ftext("Hot");
		this.mesggainhot = p.ftext("hot"); 	
	} else {
		// GUI labels
		this.textGainHot = "Gain"; this.textgainhot="gain"; 
		this.textOffsetCold = "Offset"; this.textoffsetcold="offset";
		this.textGainTip = 	"The image should be of a uniform bright, but not " +
			"saturated, white or grey surface.";
		this.textOffsetTip = "The image should be taken under dark or " +
			"closed aperture conditions.";
		// message tags
		this.mesgOffsetCold = p.ftext("Offset");
		this.mesgoffsetcold = p.ftext("offset"); 	
		this.mesgGainHot = p.ftext("Gain");
		this.mesggainhot = p.ftext("gain"); 	
	}
	// Noun, "base" label
	this.nounGOC = "G&O";
	// ngoc is taken from the first noun value and given a trailing space; it prefixes every script
	// name below, so the later reassignment of nounGOC does not change it.
	String ngoc=this.nounGOC;
	if(!ngoc.endsWith(" "))
		ngoc+=" ";
	// Old or new normalization labeling
	if (doFFCLabel) {
		textnormalization="correction";
		textPixelNormalization="Flat Field Correction";	
		this.nounGOC = "FFC";
	} else {
		textnormalization="normalization";
		textPixelNormalization="Pixel Normalization";
		this.nounGOC = "G&0";
	}
	// message tags, must be after above labeling
	this.mesgErr2 = p.ferror("{0} reference extraction values are 0.");
	this.mesgErr3 = p.ferror("{0} reference extraction values are saturated.");
	this.mesgErr4 = p.ferror("{0} reference extraction values are close to " +
		"(within 10% of) saturation.");
	this.mesgErr5 =	p.ferror("{0} reference extraction values are close to " +
		"(within 50% of) 0.");
	this.mesgErr6 = p.ferror("{0} reference extraction values are close to " +
		"(within 10% of) 0.");
	// {3} and {1} are the lower-case offset/cold and gain/hot words, so in default mode this names
	// offset and gain.
	this.mesgLoad = p.ferror("Can't load {3}, {1}, or other " +
		"coefficients.\nThe specified file is a different resolution or bit depth.\n");
	this.mesgNotEnufMemory = p.ferror("Video resolution has been reduced.\n" +
		"There is insufficient frame buffer memory for one full video frame." +
		"\nUse the Driver Assistant to request additional frame buffer memory.");
	this.mesgSnapVideo =
		p.ferror("Can't complete {3}, {1}, or other " +
			textnormalization+".\n" +
			"Can't capture new video field or frame.\n" +
			"Check that the camera is connected, and is not " +
			"in a triggered mode of operation.");
	// Built from nounGOC after its reassignment above; getOnStatus returns it to the status bar.
	this.mesgNounGOC = p.text(this.nounGOC);
	this.mesgNameGOC = p.text(this.textPixelNormalization);
	this.mesgDpc1 = p.ferror("One or more 'clumps' of bad pixels is too " +
		"large to be corrected.");
	this.mesgDpc0 = p.ftext("Found {0} bad pixels");
	// init some vars
	Jpximagedata ix8data=new Jpximagedata(); // dummy
	new Jpxyzwindow();
	// replace dummy with actual values, if any,
	// but tolerate if dummy is left "as is" 
	if (this.imageobj!=null) {
		ix8data=this.imageobj.getImageData();
		this.imageobj.getImdim3();
	}
	IntX.mask(ix8data.i_bitsused);
	// Gain & Offset ON/OFF switch, above all others
	//
	if (doFFCLabel)
	this.on_goconoff = new MuiOnBtnInput(this,
		new RefIntVar(goconoff),
		-1,1,p, 
		"F.F. Corrections On",
		ngoc+"F.F.Corrections On\0"+
		ngoc+"Normalization On",
		true,true,
		49200);
	else
	this.on_goconoff = new MuiOnBtnInput(this,
		new RefIntVar(goconoff),
		-1,1,p, 
		"Normalization On",
		ngoc+"Normalization On",
		true,true,
		49200);
	
		on_goconoff.setTip(p,
			"Activate or de-activate the selected corrections.");
	// Gain & Offset list of modes
	//
		makeModeWidget(p,ngoc);
		lst_gocmode.fixVar();
		
	// Inputs for Extract/Apply
	//
	this.btn_applydpc = new MuiButton(APPLYDPC,this,p, "Extract Defect Ref.",
		ngoc+"Extract Defect Ref.",0,64);
	this.btn_applyoffs = new MuiButton(APPLYOFFSET,this,p, "Extract Offset " +
		"Ref.",ngoc+"Extract Offset Ref.",0,64);
	this.btn_applycold = new MuiButton(APPLYCOLD,this,p, "Extract Cold Ref.",
		ngoc+"Extract Cold Ref.",0,64);
	this.btn_applygain = new MuiButton(APPLYGAIN,this,p, "Extract Gain Ref.",
		ngoc+"Extract Gain Ref.",0,64);
	this.btn_applygain2 = new MuiButton(APPLYGAIN2,this,p, "Extract Gain2 " +
		"Ref.",ngoc+"Extract Gain2 Ref.",0,64);
	this.btn_applyhot = new MuiButton(APPLYHOT,this,p, "Extract Hot Ref.",
		ngoc+"Extract Hot Ref.",0,64);
	// Inputs for Clear
	this.btn_cleardpc = new MuiButton(CLEARDPC,this,p, "Clear Defect Map",
		ngoc+"Clear Defect Map",0,64);
	this.btn_clearoffs = new MuiButton(CLEAROFFSET,this,p, "Clear Offset Coef.",
		ngoc+"Clear Offset Coef.",0,64);
	this.btn_clearcold = new MuiButton(CLEARCOLD,this,p, "Clear Cold Coef.",
		ngoc+"Clear Cold Coef.",0,64);
	this.btn_cleargain = new MuiButton(CLEARGAIN,this,p, "Clear Gain Coef.",
		ngoc+"Clear Gain Coef.",0,64);
	this.btn_cleargain2 = new MuiButton(CLEARGAIN2,this,p, "Clear Gain2 Coef.",
		ngoc+"Clear Gain2 Coef.",0,64);
	this.btn_clearhot = new MuiButton(CLEARHOT,this,p, "Clear Hot Coef.",
		ngoc+"Clear Hot Coef.",0,64);
	// Inputs for Save
	//
	this.btn_saveoffsdpccoef = new MuiButton(SAVEOFFSDPCCOEF,this,p,
		"Save Offset & Defect Coef.",
		ngoc+"Save Offset & Defect Coef.",0,64);
	this.btn_savedpccoef = new MuiButton(SAVEDPCCOEF,this,p,
		"Save Defect Map",ngoc+"Save Defect Map",0,64);
	this.btn_saveoffscoef = new MuiButton(SAVEOFFSETCOEF,this,p,
		"Save Offset Coef.",ngoc+"Save Offset Coef.",0,64);
	this.btn_savecoldcoef = new MuiButton(SAVECOLDCOEF,this,p,
		"Save Cold Coef.",ngoc+"Save Cold Coef.",0,64);
	this.btn_savegaincoef = new MuiButton(SAVEGAINCOEF,this,p,
		"Save Gain Coef.",ngoc+"Save Gain Coef.",0,64);
	this.btn_savehotcoef = new MuiButton(SAVEHOTCOEF,this,p,
		"Save Hot Coef.",ngoc+"Save Hot Coef.",0,64);
	this.btn_savegain2coef = new MuiButton(SAVEGAIN2COEF,this,p,
		"Save Gain2 Coef.",ngoc+"Save Gain2 Coef.",0,64);
	// Inputs for Load
	//
	this.btn_loadoffsdpccoef = new MuiButton(LOADOFFSDPCCOEF,this,p,
		"Load Offset & Defect Coef.",
		ngoc+"Load Offset & Defect Coef.",0,64);
	this.btn_loaddpccoef = new MuiButton(LOADDPCCOEF,this,p,
		"Load Defect Map",ngoc+"Load Defect Map",0,64);
	this.btn_loadoffscoef = new MuiButton(LOADOFFSETCOEF,this,p,
		"Load Offset Coef.",ngoc+"Load Offset Coef.",0,64);
	this.btn_loadcoldcoef = new MuiButton(LOADCOLDCOEF,this,p,
		"Load Cold Coef.",ngoc+"Load Cold Coef.",0,64);
	this.btn_loadgaincoef = new MuiButton(LOADGAINCOEF,this,p,
		"Load Gain Coef.",ngoc+"Load Gain Coef.",0,64);
	this.btn_loadhotcoef = new MuiButton(LOADHOTCOEF,this,p,
		"Load Hot Coef.",ngoc+"Load Hot Coef.",0,64);
	this.btn_loadgain2coef = new MuiButton(LOADGAIN2COEF,this,p,
		"Load Gain2 Coef.",ngoc+"Load Gain2 Coef.",0,64);
	this.btn_loadgainimage = new MuiButton(LOADGAINIMAGE,this,p,
		"Load/Extract Gain Ref.",ngoc+"Load/Extract Gain Ref.",
		0,64);
	this.btn_loadhotimage = new MuiButton(LOADHOTIMAGE,this,p,
		"Load/Extract Hot Ref.",ngoc+"Load/Extract Hot Ref.",
		0,64);
	this.btn_loadgain2image = new MuiButton(LOADGAIN2IMAGE,this,p,
		"Load/Extract Gain2 Ref.",ngoc+"Load/Extract Gain2 Ref.",
		0,64);
	this.btn_loadoffsimage = new MuiButton(LOADOFFSETIMAGE,this,p,
		"Load/Extract Offset Ref.",ngoc+"Load/Extract Offset Ref.",
		0,64);
	this.btn_loadcoldimage = new MuiButton(LOADCOLDIMAGE,this,p,
		"Load/Extract Cold Ref.",ngoc+"Load/Extract Cold Ref.",
		0,64);
	this.btn_savedpclist = new MuiButton(SAVEDEFECTLIST,this,p,
		"Save Defect Coord.",ngoc+"Save Defect Coord.",
		0,64);
	this.btn_loaddpclist = new MuiButton(LOADDEFECTLIST,this,p,
		"Load Defect Coord.",ngoc+"Load Defect Coord.",
		0,64);
 	// Inputs for contrast
	//
	this.btn_clearcontrast = new MuiButton(CLEARCONTRAST,this,p,
		"Clear Contrast",ngoc+"Clear Contrast",
		0,64);

	// button tips
	btn_applydpc.setTip(p,
		"Analyze an image and extract defect corrections relative to the " +
		"ideal flat field image.  The image should be of a uniform " +
		"bright, but not saturated, white or grey surface.");
	btn_applyoffs.setTip(p,
		"Analyze an image and extract offset corrections relative to the " +
		"ideal flat field image.  "+
		textOffsetTip);
	btn_applycold.setTip(p,
		"Analyze an image and extract cold corrections relative to the " +
		"ideal flat field image.  "+textColdTip);
	// gain-specific note
	String xtragain="",xtrahot="";
	// With TRUEGAIN no dependency note is added; otherwise StringX.format fills {1} and {3}, so
	// the gain tips say gain must be re-extracted after offset changes, and the hot tip says the
	// same of cold.
	if (!doTrueGain) {
		String note = "  Note: The {1} corrections are dependent on {3}"+
		 		" corrections (if used); the {1} corrections should be"+
				" extracted after the {3} corrections are extracted and re-extracted" +
				" whenever the {3} corrections are changed.";
		xtragain = StringX.format(note,"", "gain","", "offset");
		xtrahot = StringX.format(note,"", "hot","", "cold");
	}
	btn_applygain.setTip(p,
		"Analyze an image and extract gain corrections relative to the " +
		"ideal flat field image. "+textGainTip+xtragain);
	btn_applygain2.setTip(p,
		"Analyze an image and extract second gain corrections relative to " +
		"the ideal flat field image.  "+textGainTip+xtragain);
	btn_applyhot.setTip(p,
		"Analyze an image and extract hot corrections relative to the " +
		"ideal flat field image.  "+textHotTip+xtrahot);
	btn_cleardpc.setTip(p,
		"Clear the current defect corrections.");
	btn_clearoffs.setTip(p,
		"Clear the current offset corrections.");
	btn_clearcold.setTip(p,
		"Clear the current cold corrections.");
	btn_cleargain.setTip(p,
		"Clear the current gain corrections.");
	btn_cleargain2.setTip(p,
		"Clear the current second gain corrections.");
	btn_clearhot.setTip(p,
		"Clear the current hot corrections.");
	btn_saveoffsdpccoef.setTip(p,
		"Save the current offset & defect corrections to an image file, " +
		"one pixel per offset & defect coefficient.");
	btn_savedpccoef.setTip(p,
		"Save the current defect corrections to an image file, " +
		"one pixel per defect coefficient.");
	btn_saveoffscoef.setTip(p,
		"Save the current offset corrections to an image file, one pixel " +
		"per offset coefficient.");
	btn_savecoldcoef.setTip(p,
		"Save the current cold corrections to an image file, one pixel " +
		"per cold coefficient.");
	btn_savegaincoef.setTip(p,
		"Save the current gain corrections to an image file, one pixel per " +
		"gain coefficient.");
	btn_savehotcoef.setTip(p,
		"Save the current hot corrections to an image file, one pixel per " +
		"hot coefficient.");
	btn_savegain2coef.setTip(p,
		"Save the current second gain corrections to an image file, one pixel " +
		"per second gain coefficient.");
	btn_loadoffsdpccoef.setTip(p,
		"Load the current offset & defect corrections from an image file, " +
		"one pixel per offset & defect coefficient.");
	btn_loaddpccoef.setTip(p,
		"Load the current defect corrections from an image file, " +
		"one pixel per defect coefficient.");
	btn_loadoffscoef.setTip(p,
		"Load the current offset corrections from an image file, one pixel " +
		"per offset coefficient.");
	btn_loadcoldcoef.setTip(p,
		"Load the current cold corrections from an image file, one pixel " +
		"per cold coefficient.");
	btn_loadgaincoef.setTip(p,
		"Load the current gain corrections from an image file, one pixel per " +
		"second gain coefficient.");
	btn_loadhotcoef.setTip(p,
		"Load the current hot corrections from an image file, one pixel " +
		"per second hot coefficient.");
	btn_loadgain2coef.setTip(p,
		"Load the current second gain corrections from an image file, one pixel " +
		"per second gain coefficient.");
	btn_loadgainimage.setTip(p,
		"Analyze the image file and extract gain corrections relative to the " +
		"ideal flat field image.  "+textGainTip);
	btn_loadhotimage.setTip(p,
		"Analyze the image file and extract hot corrections relative to the " +
		"ideal flat field image.  "+textHotTip);
	btn_loadgain2image.setTip(p,
		"Analyze an image file and extract second gain corrections relative " +
		"to the ideal flat field image.  "+textGainTip);
	btn_loadoffsimage.setTip(p,
		"Analyze an image file and extract offset corrections relative to the " +
		"ideal flat field image."+"\t"+textOffsetTip);
	btn_loadcoldimage.setTip(p,
		"Analyze an image file and extract cold corrections relative to the " +
		"ideal flat field image.  "+textColdTip);
	btn_savedpclist.setTip(p,
		"Save the current defective pixel coordinates to a text file, one line " +
		"per defect.");
	btn_loaddpclist.setTip(p,
		"Load the current defective pixel coordinates from a text file, " +
		"one line per defect.");
	// extraction source
	//
	this.dox_bufferMode = new MuiDoxInput(this,
		new RefIntVar(this.parms.extractBufferMode),
		-1,true,
		147456);
		dox_bufferMode.addHead(p,"Extract from:",
			null,
			ngoc+"Extract from: ",
			0,true);
		// With AVERAGEBUFFERSMODE the list offers Existing, Average all ('a'), Snapped ('S') and N
		// Snapped (29); without it the average item is absent. Run treats any value other than 29,
		// 83 ('S') and 99 as averaging all buffers.
		if ((options&AVERAGEBUFFERSMODE)!=0) {
			dox_bufferMode.addItem(p,
				MuiStyle.intWidth,
				"Existing Image",99,true);
			dox_bufferMode.addItem(p,
				MuiStyle.intWidth,
				"Average all Buffers",'a',true);
		} else {
			dox_bufferMode.addItem(p,
				MuiStyle.intWidth,
				"Existing Image",99,true);
		}
		dox_bufferMode.addItem(p,
			MuiStyle.intWidth,
			"Snapped Image",'S',true);
		dox_bufferMode.addItem(p,
			MuiStyle.intWidth,
			"N Snapped Images",29,true);
		dox_bufferMode.fixVar();
		// With the average option only the 'a' item gets a tip; the tips for existing, snapped and
		// N snapped are set only when the option is off.
		if ((options&AVERAGEBUFFERSMODE)!=0) {
			dox_bufferMode.setTip(p,
				"Use average of images in all buffers as basis for corrections " +
				"instead of the single, current image, " +
				"minimizing the effect of random pixel noise.",'a',-1);
		} else {
			dox_bufferMode.setTip(p,
				"Use existing image as basis for corrections.",99,-1);
			dox_bufferMode.setTip(p,
				"Snap new image as basis for corrections.",'S',-1);
			dox_bufferMode.setTip(p,
				"Snap and average N new images, " +
				"minimizing the effect of random pixel noise, as basis for corrections, ",
				29,-1);	
		}
	this.on_autoClear = new MuiOnInput(this,
		new RefIntVar(this.parms.autoClear),
		-1,1,p, 
		MuiStyle.intWidth,
		"Auto Clear Coefficients",
		ngoc+"Auto Clear Coefficients",
		true,true,
		16384);
		on_autoClear.setTip(p,
			"Automatically clear the various "+textnormalization+
			" coefficients " +
			"when "+this.textPixelNormalization+" " +
			"is changed from None, or changed from one type " +
			"of "+textnormalization+" to another, or " +
			"the video resolution or bit depth has changed.");
	// The 1 to 1000 constraint keeps N positive, which matters because Run divides the summed
	// frames by extractBufferN.
	this.ni_extractBufferN = new MuiNumInput(this,p,
		MuiStyle.intWidth,
		"Snapped Images, N",
		ngoc+"Snapped Images N",
		new RefIntVar(this.parms.extractBufferN),
		new MoiConstraintLong(1L,1000L),
		new MoiStrLong(10),new MoiIncDecLong(1L),
		MuiStyle.intWidth*6/8,
		4276256);
		this.ni_extractBufferN.setTip(p,
		"Number of images to snap and average, to form the basis for " +
		"corrections.");
	// gain target
	this.dox_extractGainMode = new MuiDoxInput(this,
		new RefIntVar(this.parms.extractGainMode),
		-1,true,
		147456);
		dox_extractGainMode.addHead(p,"Extract Gain Target:",
			null,
			ngoc+"Extract Gain Target: ",
			0,true);
		// Item ids are the statistic codes that getTargetStatistic understands: 97 mean, 109 max,
		// 77 min.
		dox_extractGainMode.addItem(p,
			"Mean Value",97,true);
		dox_extractGainMode.addItem(p,
			"Max Value",109,true);
		dox_extractGainMode.addItem(p,
			"Min Value",77,true);
		dox_extractGainMode.fixVar();
		dox_extractGainMode.setTip(p,
			"Use the mean (average) value of the current image "+
			"as the target for gain correction.",97,-1);
		dox_extractGainMode.setTip(p,
			"Use the maximum value of the current image "+
			"as the target for gain correction.",109,-1);
		dox_extractGainMode.setTip(p,
			"Use the minimum value of the current image "+
			"as the target for gain correction.",77,-1);
	// option for HOT target
	this.dox_extractHotTarget = new MuiDoxInput(this,
		new RefIntVar(this.parms.extractHotTarget),
		-1,true,
		16384);
		dox_extractHotTarget.addHead(p,"Extract Hot Target:",
			null,
			ngoc+"Extract Hot Target: ",
			0,true);
		// The high byte is the percent of full scale read by getGainTargetHot with value>>8: 0x64
		// = 100, 0x5f = 95, 0x5A = 90, matching the item labels.
		dox_extractHotTarget.addItem(p,
			"Max White",0x6477,true);
		dox_extractHotTarget.addItem(p,
			"95% White",0x5f77,true);
		dox_extractHotTarget.addItem(p,
			"90% White",0x5A77,true);
		dox_extractHotTarget.fixVar();
	// dpc threshold
	this.ni_dpcThreshold = new MuiNumInput(this, p,
		MuiStyle.intWidth,
	 	"Extract Defect Threshold",
		ngoc+
		"Extract Defect Threshold: Pixel vs Neighborhood Mean and Gradient",
		new RefDblVar(this.parms.dpcThreshold),
		new MoiConstraintDbl(0.0,100.0),new MoiStrDbl(102,1,MuiStyle.intWidth),
		new MoiIncDecDbl(0.5),
		MuiStyle.intWidth*6/8,
		4276256);
	this.ni_dpcThreshold.setTip(p,
		"The higher the threshold, the higher the allowed variance among " +
		"neighboring pixels before marking a pixel as defective.");
	// alternate defect threshold
	this.ni_dpcThreshold2 = new MuiNumInput(this, p,
	 	"Extract Defect Threshold",
		ngoc+
		"Extract Defect Threshold: Pixel vs Neighborhood Mean",
		new RefIntVar(this.parms.dpcThreshold2),
		new MoiConstraintLong(1L,25L),new MoiStrLong(10),
		new MoiIncDecLong(1L),
		MuiStyle.intWidth,
		4276256);
		ni_dpcThreshold2.setUnits(p,"%");
	this.ni_dpcThreshold2.setTip(p,
		"The higher the threshold, the higher the allowed variance among " +
		"neighboring pixels before marking a pixel as defective.");
	// dpc neighborhood
	lst_dpcNeighborhood = new MuiListInput(this,
		new RefIntVar(this.parms.dpcNeighborhood),
		p,
		MuiStyle.intWidth,
		"Extract Defect Neighborhood",
		ngoc+"Extract Defect Neighborhood",
		MuiStyle.intWidth*6/8,
		true,
		16416);
		// Item ids are the neighborhood sizes passed as nbhdmode to the defect search when defects
		// have their own buffer; with combined storage the search uses 3 instead and this list is
		// hidden.
		lst_dpcNeighborhood.addItem(p,
			"5\u00D75",5);
		lst_dpcNeighborhood.addItem(p,
			"9\u00D79",9);
		lst_dpcNeighborhood.addItem(p,
			"15\u00D715",15);
		lst_dpcNeighborhood.addItem(p,
			"25\u00D725",25);
		lst_dpcNeighborhood.addItem(p,
			"35\u00D735",35);
		lst_dpcNeighborhood.addItem(p,
			"49\u00D749",49);
		lst_dpcNeighborhood.addItem(p,
			"65\u00D765",65);
		lst_dpcNeighborhood.fixVar();
		lst_dpcNeighborhood.setTip(p,
			"The neighborhood of each pixel used for defect analysis of the pixel.");		
	// contrast inputs
	this.ni_contrastOffset = new MuiNumInput(this, p,
	 	"Contrast Black",
		ngoc+"Contrast Black",
		new RefDblVar(this.parms.contrastOffset),
		new MoiConstraintDbl(0.0,100.0),new MoiStrDbl(102,1,MuiStyle.intWidth),
		new MoiIncDecDbl(0.5),
		MuiStyle.intWidth,
		4276256);
		ni_contrastOffset.setUnits(p,"%");
	// Contrast Black is a percent of full scale and Contrast Gain a multiplier; setContrast turns
	// both into the library's arg[1] and arg[0].
	this.ni_contrastGain = new MuiNumInput(this, p,
	 	"Contrast Gain",
		ngoc+"Contrast Gain",
		new RefDblVar(this.parms.contrastGain),
		new MoiConstraintDbl(.001,1000.0),new MoiStrDbl(102,2,MuiStyle.intWidth),
		new MoiIncDecDbl(0.1),
		MuiStyle.intWidth,
		4276256);
		ni_contrastGain.setUnits(p,"\u00D7");
	
	// Pull initial values from the Mui inputs
	//
	getMuiInput();
		
	// lay out the controls
	// 
	MuiPanel correctionPanel = new MuiPanel(new GridBagLayout());
		// Offset/gain and cold/hot button stacks are built separately and placed in flippers keyed
		// 11433 and 10296; setMuiDisable later shows one side according to HOTCOLDMODE.
		MuiPanel appgain = new MuiPanel(new GridBagLayout());
		MuiPanel appcold = new MuiPanel(new GridBagLayout());
			// Add command buttons in order
			AwtX.gridBagAdd(appgain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_applyoffs, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(appgain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_applygain);
			// The gain² and defect buttons are added to the layout only when their options are
			// set; the widgets themselves exist either way, so setMuiDisable can still call them.
			if (doGainSqr) {
				AwtX.gridBagAdd(appgain,0,-1,1,2,
					1.0,0.0,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_applygain2);
			} 
			// Add command buttons in order
			AwtX.gridBagAdd(appcold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_applycold, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(appcold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_applyhot);
		// Command buttons on and off... for apply extract functions.
		flp_applyGoVsHc=new MuiFlip();
		flp_applyGoVsHc.addFlip(11433,appgain);
		flp_applyGoVsHc.addFlip(10296,appcold);
		AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			flp_applyGoVsHc);				 	
		if (doDefectCorrect) {
			AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_applydpc);				 		
		}
	MuiPanel clrgain = new MuiPanel(new GridBagLayout());
	MuiPanel clrcold= new MuiPanel(new GridBagLayout());
	// Add command buttons in order
	AwtX.gridBagAdd(clrgain,0,-1,1,2,
		1.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		btn_clearoffs, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(clrgain,0,-1,1,2,
		1.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		btn_cleargain);
	if (doGainSqr) {
			AwtX.gridBagAdd(clrgain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_cleargain2);
	}
	// Add command buttons in order
	AwtX.gridBagAdd(clrcold,0,-1,1,2,
		1.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		btn_clearcold, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(clrcold,0,-1,1,2,
		1.0,0.0,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		btn_clearhot);
	// Command buttons on and off... for clear apply functions.
	flp_clearGoVsHc=new MuiFlip();
	flp_clearGoVsHc.addFlip(11433,clrgain);
	flp_clearGoVsHc.addFlip(10296,clrcold);
	AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			flp_clearGoVsHc);
	if (doDefectCorrect) {
		AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			btn_cleardpc);				 		
	}
	// Clear buttons along with contrast
	if (doContrast) { 
		// Contrast widgets are laid out only when doContrast, but they are created in all cases so
		// setMuiDisable and getMuiInput can use them.
		AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			btn_clearcontrast,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				ni_contrastOffset);
		AwtX.gridBagAdd(correctionPanel,0,-1,1,2,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				ni_contrastGain);
	}
		//
		flp_extract=new MuiFlip();
	flp_extract.addFlip(true,correctionPanel);
	pan1=new MuiBoxN(p,"Settings", 
					 new GridBagLayout(),
					 3407872);
	AwtX.gridBagAdd(pan1,0,-1,1,2,
		GridBagConstraints.EAST,
		lst_gocmode);
	AwtX.gridBagAdd(pan1,0,-1,1,2,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		flp_extract);

	// configure flipper panels
	//
	// save&load,offset&cold
	flp_saveOffsVsOffsdpc = new MuiFlip();
	flp_loadOffsVsOffsdpc = new MuiFlip();
	// Key 111 shows the plain offset save and load buttons and 11100 the combined offset & defect
	// buttons; setMuiDisable picks 11100 in the three defect modes.
	flp_saveOffsVsOffsdpc.addFlip(111,btn_saveoffscoef);
	flp_saveOffsVsOffsdpc.addFlip(11100,btn_saveoffsdpccoef);
	flp_loadOffsVsOffsdpc.addFlip(111,btn_loadoffscoef);
	flp_loadOffsVsOffsdpc.addFlip(11100,btn_loadoffsdpccoef);
	
	flp_saveDpcVs = new MuiFlip();
	// Key 100 shows the separate defect map button; 98 shows an empty placeholder, used when
	// defects share the offset buffer.
	flp_saveDpcVs.addFlip(100,btn_savedpccoef);
	flp_saveDpcVs.addFlip(98,new Panel());
	flp_loadDpcVs = new MuiFlip();
	flp_loadDpcVs.addFlip(100,btn_loaddpccoef);
	flp_loadDpcVs.addFlip(98,new Panel());
	
		// Cmd buttons for gain and offset instead of cold and hot.
		MuiPanel saveVsGain = new MuiPanel(new GridBagLayout());
		MuiPanel loadVsGain = new MuiPanel(new GridBagLayout());
		MuiPanel saveVsCold = new MuiPanel(new GridBagLayout());
		MuiPanel loadVsCold = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(saveVsGain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				flp_saveOffsVsOffsdpc);				 		
			AwtX.gridBagAdd(saveVsGain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_savegaincoef);
			if (doGainSqr) { 
				AwtX.gridBagAdd(saveVsGain,0,-1,1,2,
					1.0,0.0,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_savegain2coef);
			}
			AwtX.gridBagAdd(loadVsGain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				flp_loadOffsVsOffsdpc);				 		
			AwtX.gridBagAdd(loadVsGain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadgaincoef);
			if (doGainSqr) { 
				AwtX.gridBagAdd(loadVsGain,0,-1,1,2,
					1.0,0.0,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_loadgain2coef);
			}
			// Cmd buttons for cold instead of offset.
			AwtX.gridBagAdd(saveVsCold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_savecoldcoef);				 		
			AwtX.gridBagAdd(saveVsCold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_savehotcoef);
			AwtX.gridBagAdd(loadVsCold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadcoldcoef);				 		
			AwtX.gridBagAdd(loadVsCold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadhotcoef);
		// Command buttons on and off.	
		flp_saveGoVsHc=new MuiFlip();
		flp_loadGoVsHc=new MuiFlip();
		flp_saveGoVsHc.addFlip(11433,saveVsGain);
		flp_loadGoVsHc.addFlip(11433,loadVsGain);
		flp_saveGoVsHc.addFlip(10296,saveVsCold);
		flp_loadGoVsHc.addFlip(10296,loadVsCold);
	MuiBoxN pan2=new MuiBoxN(p,"Load&Save", new GridBagLayout(),
							3407872);
		AwtX.gridBagAdd(pan2,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			flp_saveGoVsHc);	
		AwtX.gridBagAdd(pan2,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			flp_loadGoVsHc);
	 	AwtX.gridBagAdd(pan2,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			flp_saveDpcVs);					
		AwtX.gridBagAdd(pan2,0,-1,1,2,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			flp_loadDpcVs);					
		 	MuiPanel loadimagegain = new MuiPanel(new GridBagLayout());
		 	MuiPanel loadimagecold = new MuiPanel(new GridBagLayout());
		 	AwtX.gridBagAdd(loadimagegain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadoffsimage);					
			AwtX.gridBagAdd(loadimagegain,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadgainimage);
			AwtX.gridBagAdd(loadimagecold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadcoldimage);					
			AwtX.gridBagAdd(loadimagecold,0,-1,1,2,
				1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_loadhotimage);
			//	
			flp_loadimageGoVsHc=new MuiFlip();
			flp_loadimageGoVsHc.addFlip(11433,loadimagegain);
			flp_loadimageGoVsHc.addFlip(10296,loadimagecold);
		 	AwtX.gridBagAdd(pan2,0,-1,1,2,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				flp_loadimageGoVsHc);					
			if (doGainSqr) { 
				AwtX.gridBagAdd(pan2,0,-1,1,2,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_loadgain2image);
			}
			if (doDefectCorrect) {
				AwtX.gridBagAdd(pan2,0,-1,1,2,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_savedpclist);					
				AwtX.gridBagAdd(pan2,0,-1,1,2,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_loaddpclist);		
			}
	// cold and hot gain target
	flp_targetGoVsHc = new MuiFlip();
	flp_targetGoVsHc.addFlip(11433,dox_extractGainMode);
	flp_targetGoVsHc.addFlip(10296,dox_extractHotTarget);
	pan3=new MuiBoxN(p,"Options", new GridBagLayout(),
					 3407872);		
		AwtX.gridBagAdd(pan3,0,-1,1,2,
			GridBagConstraints.WEST,
			flp_targetGoVsHc);		
	 	AwtX.gridBagAdd(pan3,0,-1,1,2,
			GridBagConstraints.WEST,
			dox_bufferMode,MuiStyle.getScaledVerticalInsets(50));	
	 	AwtX.gridBagAdd(pan3,0,-1,1,1,
			GridBagConstraints.WEST,
			ni_extractBufferN,MuiStyle.getScaledVerticalInsets(25));
		if (doDefectCorrect) { 		
			// pnotdpc is empty and pisdpc holds the neighborhood list. The flip is keyed by
			// doDpcOffsCombo, so the list is hidden with combined storage, where the search
			// ignores it.
			flp_dcpParms=new MuiFlip();
			MuiPanel pnotdpc = new MuiPanel(new GridBagLayout());		
			MuiPanel pisdpc = new MuiPanel(new GridBagLayout());
			
			AwtX.gridBagAdd(pisdpc,0,-1,1,2,
				GridBagConstraints.WEST,
				lst_dpcNeighborhood);
			flp_dcpParms.addFlip(true,pnotdpc);
			flp_dcpParms.addFlip(false,pisdpc);
			AwtX.gridBagAdd(pan3,0,-1,1,2,
				GridBagConstraints.WEST,
				ni_dpcThreshold,MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pan3,0,-1,1,1,
				GridBagConstraints.WEST,
				flp_dcpParms,MuiStyle.getScaledVerticalInsets(50));
		}							
		AwtX.gridBagAdd(pan3,0,-1,1,1,
			GridBagConstraints.WEST,
			on_autoClear,MuiStyle.getScaledVerticalInsets(50));		
	
	//
	MuiBoxN pan0=new MuiBoxN(p,"",new GridBagLayout(),3407872);
	AwtX.gridBagAdd(pan0,0,-1,1,1,
		GridBagConstraints.CENTER,
		on_goconoff);	
			
	// Three tabs: mode and extract/clear buttons, load and save, and options; the options tab is
	// wrapped in a scroll panel.
	card=new MuiCard(393216);
		card.addCard(p, "Set", ngoc+"Set", pan1);
		card.addCard(p,"Load&Save", ngoc+"Load&Save", pan2);
		card.addCard(p,"Options", ngoc+"Options", new MuiScrollPanel(pan3,0,3));
	
	// this pane layout	
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER,card);
	swingAdd(BorderLayout.SOUTH,pan0);

} /*PIXCIDXXGainOffsetPanel*/

/**
 * Order matters: updateFromXXLIB sets gocmode and the widgets, initReservedFrameBuffers then tests
 * that gocmode, setMuiDisable enables controls to match, and only then are the observers added.
 */
protected void showAndTell() {

	// Rummage or init
	updateFromXXLIB(); 		
	// some buffers reserved only, manage them
	initReservedFrameBuffers();
	// Disable unavailable option.
	setMuiDisable();
	// Add as imagevatcher
	if (this.imageobj!=null) {
		// Both registrations depend on imageobj being non-null, and dispose removes both under the
		// same test.
		this.imageobj.addVatcher(this);
		this.pxlib.addObserver(this);
	}

} /*showAndTell*/

/**
 * Fills {0} to {3} with Gain, gain, Offset, offset, or Hot, hot, Cold, cold in hot/cold mode.
 */
protected Frase buildMesg(Frase Format) {
	return
	Frase.format(Format,
			mesgGainHot,mesggainhot,mesgOffsetCold,mesgoffsetcold);
} /*buildMsg*/

protected String buildMesg(String Format) {
	return
	StringX.format(Format, 
		textGainHot,textgainhot,textOffsetCold,textoffsetcold);
} /*buildMsg*/

// *get:GainOffsetPanel*Status
//
public String getOnStatus() {
	// Empty when the mode is None or the switch is off; otherwise the translated noun for the
	// status bar.
	if (this.gocmode==0 || this.goconoff==0) {
		return "";
	} else {
		return this.mesgNounGOC;
	}		
}


// make mode list widget
//
protected void makeModeWidget(MoiFrases p,String noun) {
	this.lst_gocmode = new MuiListInput(this,
		new RefIntVar(this.gocmode),
		p,
		this.textPixelNormalization,
		noun+
		this.textPixelNormalization+"\0"+
		"Gain & Offset Normalization",
		MuiStyle.intWidth,
		true,
		16416);
		lst_gocmode.addItem(p,
			"None",0);
	// Default-mode items. Offset & Defect uses the same condition as doDpcOffsCombo, so with
	// TRUEGAIN that combination is not offered.
	if (!this.doHotCold) {
		lst_gocmode.addItem(p,
			"Offset",111);
		lst_gocmode.addItem(p,
			"Gain",103);
		lst_gocmode.addItem(p,
			"Gain & Offset",11433);
		if (this.doGainSqr) {
			lst_gocmode.addItem(p,
				"Gain\u00B2 & Offset",
				1177599);
		}
		if (this.doDefectCorrect && (this.options&TRUEGAIN)==0) {
			lst_gocmode.addItem(p,
				"Offset & Defect",
				11100);
		}
		if (this.doDefectCorrect) {
			lst_gocmode.addItem(p,
				"Gain&Offset&Defect",
				1143300);
		}
		if (this.doGainSqr && this.doDefectCorrect) {
			lst_gocmode.addItem(p,
				"Gain\u00B2&Offset&Defect",
				117759900);
		}
	}
	if (this.doHotCold) {
		// Hot/cold mode reuses the same ids, 1-Point as 111 and 2-Point as 11433, so setXXLIB,
		// mapMode and setMuiDisable treat them exactly as offset and gain & offset.
		lst_gocmode.addItem(p,
			"1-Point",
			111);
		lst_gocmode.addItem(p,
			"2-Point",
			11433);
		if (this.doDefectCorrect && (this.options&TRUEGAIN)==0) {
			lst_gocmode.addItem(p,
				"1-Point & Defect",
				11100);
		}
		if (this.doDefectCorrect) {
			lst_gocmode.addItem(p,
				"2-Point & Defect",
				1143300);
		}
	}
	lst_gocmode.setTip(p,makeModeWidgetTip());
} /*makeModeWidget*/

//*gainOffsetPanel:gocmode tip
protected String makeModeWidgetTip() {
	// Builds the tip text with the same conditions as makeModeWidget, swapping in the hot/cold or
	// gain/offset words; each mode adds one line.
	String ltr="Select "+
		this.textPixelNormalization+
		" mode as None, or:\n"+
		// offset
		""+this.textOffsetCold+
		": Per pixel correction of "+this.textoffsetcold+
		" (black level); a subtractive correction.\n"+
		// gain
		""+this.textGainHot+
		": Per pixel correction of "+this.textgainhot+
		"; a multiplicative correction.\n"+
		// gain&offset
		""+this.textGainHot+
		"&"+this.textOffsetCold+
		": Per pixel correction of both "+
		this.textoffsetcold+" and "+this.textgainhot+".\n";
		if (this.doGainSqr) {
			ltr+=""+
			this.textGainHot+""+
			"\u00B2"+
			" & "+
			this.textOffsetCold+
			": Per pixel correction of both "+
			this.textoffsetcold+" and "+this.textgainhot+", "+
			"using two different "+this.textgainhot+" corrections, "+
			"one for dimmer and one for brighter pixels.\n";
		}
		// offset&dpc
		if (this.doDefectCorrect && (this.options&TRUEGAIN)==0) {
			ltr+=""+
			this.textOffsetCold+
			" & Defect: "+
			"Per pixel correction of "+this.textoffsetcold+
			" and substitution of defective pixels "+
			"with neighboring pixels.\n";
		}
		// gain&offset&dpc
		if (this.doDefectCorrect) {
			ltr+=""+
			this.textGainHot+"&"+this.textOffsetCold+
			"&Defect: "+
			"Per pixel correction of both "+
			this.textoffsetcold+" and "+this.textgainhot+", "+
			"and substitution of defective pixels.\n";
		}
		if (this.doGainSqr && this.doDefectCorrect) {
			ltr+=""+
			this.textGainHot+""+
			"\u00B2"+
			"&"+this.textOffsetCold+
			"&Defect: "+
			"Per pixel correction of both "+
			this.textoffsetcold+" and "+this.textgainhot+", "+
			"using two different "+this.textgainhot+" corrections, "+
			"one for dimmer and one for brighter pixels, and "+
			"substitution of defective pixels.\n";
		}		
	return ltr;			
}

// Cleanup.

@Override
public void dispose() {
	// stop thread
	stoprun();
	// Remove image observer
	if (this.imageobj!=null) { 
		// Unregisters before storing parms and disposing dialogs; stoprun has already joined any
		// worker, so none is left touching the state.
		this.imageobj.removeVatcher(this);
		this.pxlib.deleteObserver(this);
	}
	// Stores parms with setKeeper; panels built without parms take theirs from getKeeperCopy.
	PIXCIDXXGainOffsetParms.setKeeper(this.parms);
	// dispose dialogs
	for (int i=0; i<dlg_loadsave.length;i++) { 
		// Dialogs are created lazily per operation id and cleared when closed, so any slot may be
		// null.
		MuiDialog d=dlg_loadsave[i];
		if (d!=null) {
			d.dispose();
		}
	}
	// dispose rest
	super.dispose();	
}

// stop the thread

private void stoprun() {
	// thrd is read once into a local because Run.run sets it to null as it ends. The
	// current-thread test keeps a thread from joining itself.
	Thread tt=thrd;
	if (tt!=null && tt!=Thread.currentThread()) {
		try { 
	    	// thrdflag asks the loops to stop and interrupt wakes a blocked wait; join then waits
	    	// until run's finally has restored the state and freed memory.
	    	thrdflag=true;
			tt.interrupt();
			tt.join();
		}catch(InterruptedException ex){}
		thrd=null;
	}
}

@Override
protected void finalize() throws Throwable {
	// Stops a still-running worker if the panel is collected without dispose.
	stoprun();
	super.finalize();
}

// Process change in video state from another source.
//
@Override
public void update(Observable o, Object arg) {
    // Only a String "formatChanged" from pxlib triggers a re-read. reconfigure posts exactly that
    // message, so changes made by this panel also come back through here.
    if ( (o == this.pxlib) && (arg instanceof String)) {
		String str = (String)arg;
      	if (str.equals("formatChanged"))
        	updateFromXXLIB();
    }	  	
} /*update*/

//*gainOffsetPanel:setMuiDisable

protected void setMuiDisable()
{
  boolean cfv;

  // The switch is usable only when a mode other than None is chosen.
  cfv=(this.gocmode!=0);
  on_goconoff.setActive(cfv,0);

  // N can be edited only for the N-snap source, 29.
  ni_extractBufferN.setActive(
  	(this.parms.extractBufferMode==29),0);	

  // Offset/cold buttons: every mode that gets an offset buffer in setXXLIB, that is, all except
  // None and 103.
  cfv=(this.gocmode==1177599
    || this.gocmode==11433 
    || this.gocmode==111 
    || this.gocmode==117759900 
    || this.gocmode==1143300 
    || this.gocmode==11100); 
  btn_applyoffs.setActive(cfv,0);
  btn_applycold.setActive(cfv,0);
  btn_clearoffs.setActive(cfv,0);
  btn_clearcold.setActive(cfv,0);
  btn_loadoffsimage.setActive(cfv,0);
  btn_loadcoldimage.setActive(cfv,0);   
  btn_loadoffscoef.setActive(cfv,0); 
  btn_loadcoldcoef.setActive(cfv,0);
  btn_saveoffscoef.setActive(cfv,0); 
  btn_savecoldcoef.setActive(cfv,0); 
  
  // Gain/hot buttons: every mode with gainbuffer[0] set, that is 103, 11433, 1143300 and both
  // gain² modes; 111 and 11100 have none.
  cfv=(this.gocmode==1177599
    || this.gocmode==11433 
    || this.gocmode==103 
    || this.gocmode==117759900 
    || this.gocmode==1143300);
  btn_cleargain.setActive(cfv,0);
  // Only the two gain² modes set gainbuffer[1], so only they can clear it.
  btn_cleargain2.setActive(this.gocmode==1177599
    || this.gocmode==117759900,0);  
  btn_clearhot.setActive(cfv,0);     
  btn_loadgaincoef.setActive(cfv,0);  
  btn_loadhotcoef.setActive(cfv,0);  
  btn_savegaincoef.setActive(cfv,0);   
  btn_savehotcoef.setActive(cfv,0);   
    
  cfv=(this.gocmode==1177599
    || this.gocmode==117759900 ); 
  btn_loadgain2coef.setActive(cfv,0); 
  btn_savegain2coef.setActive(cfv,0);   
  
  // Defect buttons are active only in the three defect modes: 11100, 1143300 and 117759900.
  cfv=(this.gocmode==117759900
     || this.gocmode==1143300
     || this.gocmode==11100);
  btn_applydpc.setActive(cfv,0);
  btn_cleardpc.setActive(cfv,0);    
  btn_loadoffsdpccoef.setActive(cfv,0);
  btn_saveoffsdpccoef.setActive(cfv,0);
  btn_loaddpccoef.setActive(cfv,0);
  btn_savedpccoef.setActive(cfv,0);
  btn_savedpclist.setActive(cfv,0); 
  btn_loaddpclist.setActive(cfv,0); 
  
  // without true gain, the corrections switch must be on to apply gain
  boolean gainOk=this.goconoff!=0 || this.doTrueGain;      
  // Example: without TRUEGAIN and with the switch off, gainOk is false, so extracting gain is
  // disabled in 11433 but stays enabled in 103.
  btn_applygain2.setActive(gainOk && (this.gocmode==1177599
  	    || this.gocmode==117759900),0); 
  // plain gain mode can always be applied
  cfv = (this.gocmode==103 
  	|| gainOk && 
  	(this.gocmode==1177599
  	    || this.gocmode==11433
  	    || this.gocmode==117759900
  	    || this.gocmode==1143300
  	    ));
  btn_applygain.setActive(cfv,0);  
  btn_applyhot.setActive(cfv,0); 
  btn_loadgainimage.setActive(cfv,0);  
  btn_loadhotimage.setActive(cfv,0);
  btn_loadgain2image.setActive(gainOk && (this.gocmode==1177599
      || this.gocmode==117759900),0);
  
  // Contrast inputs need the switch on and mode 11433 or 1143300, or 1-Point (111) when
  // contrast-cold is set; the clear-contrast button ignores the switch.
  cfv=this.goconoff!=0 
  	&& (	this.gocmode==1143300
     		|| this.gocmode==11433
     		|| doContrastCold && this.gocmode==111
     	);
  ni_contrastOffset.setActive(cfv,0);
  ni_contrastGain.setActive(cfv,0);
  btn_clearcontrast.setActive(this.gocmode==1143300
     || this.gocmode==11433 
     || doContrastCold && this.gocmode==111,0);
  
  // alternate defect map handling?
  if (gocmode==117759900 
  	|| gocmode==1143300 
  	|| gocmode==11100) {
  	// In the three defect modes the offset save and load slot shows the combined Offset & Defect
  	// buttons.
  	flp_saveOffsVsOffsdpc.setFlip(11100);
  	flp_loadOffsVsOffsdpc.setFlip(11100);
  } else {
  	flp_saveOffsVsOffsdpc.setFlip(111);
  	flp_loadOffsVsOffsdpc.setFlip(111);
  }
    			
  // flip between cold&hot/offset&gain settings
  if (this.doHotCold) { 
  	// i.e., use "cold and hot" controls
  	flp_applyGoVsHc.setFlip(10296);
  	// Every paired flipper follows HOTCOLDMODE; the mode value does not affect this choice.
  	flp_clearGoVsHc.setFlip(10296);
  	flp_saveGoVsHc.setFlip(10296);
  	flp_loadGoVsHc.setFlip(10296);
  	flp_targetGoVsHc.setFlip(10296);
  	flp_loadimageGoVsHc.setFlip(10296);
  } else { 
  	// i.e., use "offset and gain" controls
  	flp_applyGoVsHc.setFlip(11433);
  	flp_clearGoVsHc.setFlip(11433);
  	flp_saveGoVsHc.setFlip(11433);
  	flp_loadGoVsHc.setFlip(11433);
  	flp_targetGoVsHc.setFlip(11433);
  	flp_loadimageGoVsHc.setFlip(11433);
  }
  // The separate defect map buttons (100) show only without combined storage; with it the empty
  // placeholder (98) shows.
  flp_loadDpcVs.setFlip(
  	(!this.doDpcOffsCombo? 100 : 98));
  flp_saveDpcVs.setFlip(
  	(!this.doDpcOffsCombo? 100 : 98));
  if (flp_dcpParms!=null) { 
  	flp_dcpParms.setFlip(doDpcOffsCombo);
  }
}

//**getMuiInput
//
protected void getMuiInput()
{
  // Copies every widget value into goconoff, gocmode and parms; number inputs hold RefDbl or
  // RefInt values and are cast to match.
  goconoff = on_goconoff.getTheVar().get();
  
  parms.extractHotTarget = dox_extractHotTarget.getTheVar().get();
  parms.extractGainMode = dox_extractGainMode.getTheVar().get();
  parms.extractBufferMode = dox_bufferMode.getTheVar().get();
  parms.autoClear = on_autoClear.getTheVar().get();
  parms.dpcNeighborhood = lst_dpcNeighborhood.getTheVar().get();
  parms.dpcThreshold = ((RefDbl)ni_dpcThreshold.getTheVar()).get();
  parms.contrastGain = ((RefDbl)ni_contrastGain.getTheVar()).get();
  parms.contrastOffset = ((RefDbl)ni_contrastOffset.getTheVar()).get();
  parms.dpcThreshold2 = ((RefInt)ni_dpcThreshold2.getTheVar()).get();

  parms.extractBufferN = ((RefInt)ni_extractBufferN.getTheVar()).get();
  // The previous nonzero mode is kept before reading the list and the new one after, so switching
  // to None leaves gocmodeflp at the last real mode.
  if (this.gocmode!=0)
  	this.gocmodeflp=this.gocmode;
  this.gocmode = lst_gocmode.getTheVar().get();
  if (this.gocmode!=0)
  	this.gocmodeflp=this.gocmode;
} /*getMuiInput*/

//**setMuiInput
//
protected void setMuiInput() {
	// Reverse of getMuiInput; it is called after library state or a worker has changed the fields,
	// so the widgets show the new values.
	lst_gocmode.updateVar(this.gocmode);
	on_goconoff.updateVar(this.goconoff);
	dox_bufferMode.updateVar(parms.extractBufferMode);
	on_autoClear.updateVar(parms.autoClear);
	dox_extractGainMode.updateVar(parms.extractGainMode);
	dox_extractHotTarget.updateVar(parms.extractHotTarget);
	ni_dpcThreshold.updateVar(parms.dpcThreshold);
	ni_dpcThreshold2.updateVar(parms.dpcThreshold2);	
	lst_dpcNeighborhood.updateVar(parms.dpcNeighborhood);
	ni_extractBufferN.updateVar(parms.extractBufferN);
	ni_contrastGain.updateVar(parms.contrastGain);
	ni_contrastOffset.updateVar(parms.contrastOffset);
} /*setMuiInput*/

//**muiAction:gainOffsetPanel
//
@Override
public void muiAction(Object source, Object event, Object obj) {
	
	// Not available in demo or lite mode
	if ((this.options&NOTINLITE)!=0) {
		// In NOTINLITE panels, when demo or lite mode is reported, any event is refused while a
		// mode is set or when the mode list itself sent the event: the mode, or else the switch,
		// is forced to 0 and written to the library before returning.
		if ((source==lst_gocmode || this.gocmode!=0) && 
			(XxapIpr.isDemoMode(true, mesgNameGOC) ||
			XxapIpr.isLiteMode(true, mesgNameGOC)
			)) {
			this.gocmode=0;
			setMuiInput();
			setXXLIB();
			setMuiDisable();
			return;
		} if ((source==on_goconoff || this.goconoff!=0) &&
			 (XxapIpr.isDemoMode(true, mesgNameGOC) ||
			 XxapIpr.isLiteMode(true, mesgNameGOC))
			 )	 {
			this.goconoff=0;
			setMuiInput();
			setXXLIB();
			setMuiDisable();
			return;
		}
	}
	// lock out
  	synchronized(this) {  		
		//Command buttons
		if (source instanceof MuiButton && (
			source.equals(btn_applyoffs) ||
			source.equals(btn_applycold) ||
			source.equals(btn_applydpc) ||
			source.equals(btn_applygain) ||
			source.equals(btn_applyhot) ||
			source.equals(btn_applygain2) ||
			source.equals(btn_clearcontrast) ||
			source.equals(btn_clearoffs) ||
			source.equals(btn_clearcold) ||
			source.equals(btn_cleardpc) ||
			source.equals(btn_cleargain) ||
			source.equals(btn_clearhot) ||
			source.equals(btn_cleargain2)) 
		)	{
					// Extract and clear buttons start a worker using the button's id as the
					// operation and the button itself, whose label the abort popup shows; with no
					// image object or a running worker the click does nothing.
					if (imageobj!=null && thrd==null) { 
						thrdflag=false;	
						(thrd = new Run(this,
							((MuiButton)source).getId(),
							0,((MuiButton)source))).start();
					}
					return;
					
			} // dialog?
			else if (source instanceof MuiDialog 
			 		&& (event == null || event instanceof WindowEvent)) {
			 // Closing a dialog empties its slot, so the next click builds a new one.
			 int i;			 
			 for (i=0; i<dlg_loadsave.length;i++) {
			 	if (source==dlg_loadsave[i])
			 		dlg_loadsave[i] = null;
			 }
			 return; 
			 } // obj for loadsave dialog?
			 else if (source instanceof MuiButton)  {
			 	// x selects save (1) or load (0) for the dialog and exten its default extension:
			 	// .txt for defect coordinate lists and .tif for coefficient and reference images.
			 	MuiButton cmd=(MuiButton)source;
			 	String exten=".tif";
			 	int x=0;
				int id=cmd.getId();
			 	if (source.equals(btn_savedpclist)) { 
			 		exten=".txt";
			 		x=1;
			 	} if (source.equals(btn_loaddpclist)) { 
			 		exten=".txt";
			 		x=0;
			 	} if (source.equals(btn_savedpccoef) || 
					source.equals(btn_saveoffscoef) ||
					source.equals(btn_saveoffsdpccoef) ||
					source.equals(btn_savecoldcoef) ||
					source.equals(btn_savegaincoef) ||
					source.equals(btn_savehotcoef) ||
					source.equals(btn_savegain2coef)) { 
			 		x=1; // save
				} if (source.equals(btn_loaddpccoef) || 
					source.equals(btn_loadoffscoef) ||
					source.equals(btn_loadoffsdpccoef) ||
					source.equals(btn_loadcoldcoef) ||
					source.equals(btn_loadgaincoef) ||
					source.equals(btn_loadhotcoef) ||
					source.equals(btn_loadgain2coef)) { 
			 		x=0; // load
				} if (source.equals(btn_loadoffsimage) || 
					source.equals(btn_loadcoldimage) || 
					source.equals(btn_loadgainimage) ||
					source.equals(btn_loadhotimage) ||
					source.equals(btn_loadgain2image)) { 
			 		x=0; // load
				} /*if*/
				// file dialogs
				if (id>=0 && id<dlg_loadsave.length) {
					// has it been created yet?
					if (dlg_loadsave[id]!=null) { 
						// A dialog that already exists for this id is shown again rather than
						// built a second time.
						dlg_loadsave[id].setVisible(true);
						return;
					}
					// The id string passed here comes back as msgs[0] in the MuiFileInputDialog
					// branch below, with the chosen file name as msgs[1], and becomes the worker's
					// operation.
					dlg_loadsave[id]=
						MuiFileInputDialog.makeMuiFileInputDialog(
							this,
				    		MuiWindowX.parentMuiWindowOf(this),
				    		new Frase(
								MuiWindowX.parentMuiWindowOf(this).getTitle()+
								MuiDialog.xTcs()+
				    			cmd.getLabel()), 
				    		MuiWindowX.parentMuiWindowOf(this).getScriptTitle()+
							MuiDialog.eTcs()+
				    		cmd.getScriptLabel0(),
				    		MuiFileInputDialog.xltMesgFileName,
				    		MuiFileInputDialog.engMesgFileName,
				    		x,
				    		Integer.toString(id),exten,null,
				    		MuiSystem.theDefaultDirectory,
				    		65536);
				 	return;
				}
			 }/*.. Obj for loadsave dialog*/
			 else if (source==ni_contrastGain || source==ni_contrastOffset) {
				// Reads the new contrast values into parms first, because the SETCONTRAST worker
				// reads them from there.
				getMuiInput();
				//
				if (imageobj!=null && thrd==null) { 
					thrdflag=false;	
					(thrd = new Run(this,SETCONTRAST,0)).start();
				}
			 	return;
			 } /*contrast inputs*/
			 else if (source==this.dox_extractHotTarget) {
				// A new hot target matters at once only in contrast mode, where CLEARHOT refills
				// the hot buffer with the new target level instead of zero.
				getMuiInput();
				// clear hot only in contrast mode
				if (doContrast && imageobj!=null && thrd==null) { 
					thrdflag=false;	
					(thrd = new Run(this,CLEARHOT,0)).start();
				}
		 		return;
			 } /*extractHotTarget*/
			 else if (source instanceof MuiFileInputDialog && event instanceof Object[]) {
			 	// i.e., file input dialog
				Object[] msgs = (Object[])event;						
				// A non-numeric id is dropped silently by the empty catch, and no worker starts.
				String ids= (String)msgs[0];
				String fname = (String)msgs[1];
				int id=-1;
				try {
					id=Integer.parseInt(ids,10);
					if (imageobj!=null && thrd==null) { 
						thrdflag=false;	
						(thrd = new Run(this,id,0,fname)).start();				
					}
				} catch (NumberFormatException e) { }
		}		
	}/*..sync this*/
	// other inputs, gocmode ON/OFF
	if (source.equals(lst_gocmode) || source.equals(on_goconoff)) {
		// The previous mode is kept so auto clear runs only when the list moves to a different
		// nonzero mode; e.g. with autoClear on, 111 to 11433 clears, while 11433 to 0 does not.
		int gocmo=this.gocmode;
		getMuiInput();
		setXXLIB();
		setMuiDisable();
		// autoclear?
		if (source.equals(lst_gocmode) && this.gocmode!=0 
			&& gocmo != this.gocmode && parms.autoClear!=0) {
			doAutoClear(source,gocmode,gocmo);
		}				
	} else if(source instanceof MuiInput) { // other inputs, but not cmd buttons
		// Any other input only updates fields and enabled states; its value reaches the library
		// when a worker or setXXLIB next uses parms.
		getMuiInput();
		setMuiDisable();
	}			 
} /*muiAction*/

// Auto clear after change to gocmode
//
protected void doAutoClear(Object src,int gocmode,int prevgocmode) {
	
	// Starts an AUTOCLEARALL worker; if a worker is already running the request is dropped.
	if (imageobj!=null && thrd==null) { 
		thrdflag=false;	
		(thrd = new Run(this,AUTOCLEARALL,0)).start();
	} 
}

//*setXXLIB:gainOffsetPanel
//
protected void setXXLIB() {
  if (this.imageobj==null)
  	return;
  try {
    Kpxvidstate vidstate = new Kpxvidstate();

	// Reads this image object's state slot, edits its correction fields, writes it back and then
	// reconfigures. Comparing imdim before and after shows whether the image size was cut, which
	// posts mesgNotEnufMemory.
	pxlib.getState(0, 31232+this.imageobj.getDefineState(), vidstate); 
	setXXLIB(vidstate);
	Jpxywindow imdim=imageobj.getImdim();
	pxlib.defineState(0, 31232+this.imageobj.getDefineState(), vidstate); 
	reconfigure(pxlib);
	if (!imdim.equals(imageobj.getImdim())) { 
		ErrLog.postWarningECS(0,this,this.mesgNotEnufMemory);
	}
	// Tells the image object's watchers that its contents may have changed under the new
	// correction setup.
	this.imageobj.notifyImageObjUpdate(
		new ImageObjEvent(2,0,Integer.MAX_VALUE),
				1);
  } catch (JpxerrnoException err) {
    ErrLog.post(this,err);
  } 
} /*setXXLIB*/

//**setXXLIB
//
protected void setXXLIB(Kpxvidstate vidstate) {
    int arg;
    // Each case gives a nonzero value to the buffers its mode uses and 0 to the rest; e.g. 11433
    // sets offset -1 and first gain -2, leaving second gain and defect 0.
    switch(gocmode) {
    case 103:
    	// gain
    	vidstate.vidimage.go.offsbuffer[0]=0;
    	vidstate.vidimage.go.gainbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[1]=0;
    	vidstate.vidimage.go.dfctbuffer[0]=0;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=1;
    	break;
    case 111:
    	// offs
    	vidstate.vidimage.go.offsbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[0]=0;
    	vidstate.vidimage.go.gainbuffer[1]=0;
    	vidstate.vidimage.go.dfctbuffer[0]=0;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=1;
    	break;
    case 11100:
   		// offs & dfct
    	vidstate.vidimage.go.offsbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[0]=0;
    	vidstate.vidimage.go.gainbuffer[1]=0;
    	vidstate.vidimage.go.dfctbuffer[0]=-1;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=1;
    	break;
    case 11433:
   		// offs & gain
    	vidstate.vidimage.go.offsbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[0]=-2;
    	vidstate.vidimage.go.gainbuffer[1]=0;
    	vidstate.vidimage.go.dfctbuffer[0]=0;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=2;
    	break;
    case 1143300:
   		// offs & gain & dfct
    	vidstate.vidimage.go.offsbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[0]=-2;
    	vidstate.vidimage.go.gainbuffer[1]=0;
    	vidstate.vidimage.go.dfctbuffer[0]=-1;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=2;
    	// With TRUEGAIN the defect buffer of 1143300 gets its own value -3 instead of sharing -1
    	// with the offset buffer.
    	if (doTrueGain) {
    		vidstate.vidimage.go.dfctbuffer[0]=-3;
    		arg=3;
    	} 
    	break;
    case 1177599:
   		// offs & 2gain
    	vidstate.vidimage.go.offsbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[0]=-2;
    	vidstate.vidimage.go.gainbuffer[1]=-3;
    	vidstate.vidimage.go.dfctbuffer[0]=0;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=3;
    	break;
    case 117759900:
    	// offs & 2gain & dpc
    	vidstate.vidimage.go.offsbuffer[0]=-1;
    	vidstate.vidimage.go.gainbuffer[0]=-2;
    	vidstate.vidimage.go.gainbuffer[1]=-3;  
    	vidstate.vidimage.go.dfctbuffer[0]=-1;
    	vidstate.vidimage.go.mode=mapMode(gocmode,doTrueGain);
    	arg=3;
    	break;
    default:
    	// None and unknown codes write mode 0, so the hold bit below is not set for them.
    	vidstate.vidimage.go.mode=0; // no action
    	break;
    }
    // convert GO on/off switch to hold bit
    if (goconoff==0 && vidstate.vidimage.go.mode!=0)
    	vidstate.vidimage.go.mode|=0x80000000;

    // Without TRUEGAIN, arg[0] holds bits used minus one, and gain extraction uses 1<<arg[0] as
    // the ratio scale; e.g. 12-bit data gives arg[0] = 11 and a scale of 2048.
    if (!this.doTrueGain) {
	    // actual range used saved to arg[0]
	    vidstate.vidimage.go.arg[0]=
	    	imageobj.getImageData().i_bitsused-1;
    }
} /*setXXLIB*/

//*updateFromXXLIB:gainOffsetPanel
//
protected void updateFromXXLIB()
{
   // Reads state, derives mode and switch, then refreshes widgets and enabled states; library
   // errors are posted, not thrown.
   if (imageobj == null) return;
   try {
      Kpxvidstate vidstate = new Kpxvidstate();
      pxlib.getState(0, 31232+this.imageobj.getDefineState(), vidstate);
      updateFromXXLIB(vidstate);
      setMuiInput();
      setMuiDisable();
    } catch (JpxerrnoException err) {
      ErrLog.post(this,err);
    }
} /*updateFromXXLIB*/

// map panel mode to XXLIB mode
private int mapMode(int gocmode2, boolean doTrueGain2) {
	// Panel codes to library codes: with TRUEGAIN the gain modes take other codes, e.g. 11433
	// becomes 7881 and 103 becomes 71, while 111 becomes 79 only if contrast-cold is also set.
	switch(gocmode2){
		case 103:		return (doTrueGain2? 71 : 103);
		case 111:		return (doTrueGain2 && this.doContrastCold ? 79 : 111);
		case 11100:		return (doTrueGain2? 11100 : 11100);
		case 11433:		return (doTrueGain2? 7881 : 11433);
		case 1143300:		return (doTrueGain2? 535908 : 1143300);
		case 1177599:		return (doTrueGain2? 559551 : 1177599);		
		case 117759900:		return (doTrueGain2? 55955100 : 117759900);
		default: 
			return gocmode2;
	} 
}/*mapMode*/

// map XXLIB mode back to panel mode
private int mapMode1(int gocmode2, boolean doTrueGain2) {
	// Inverse used when reading: both the TRUEGAIN and the default code map to the same panel
	// code, 788100 also reads as 1143300, and unknown codes pass through unchanged.
	switch(gocmode2){
		case 71:		return 103;
		case 79:		return 111;
		case 103:		return 103;
		case 111:		return 111;
		case 7881:		return 11433;
		case 11100:		return 11100;
		case 11433:		return 11433;
		case 535908:		return 1143300;
		case 559551:		return 1177599;
		case 788100:		return 1143300;
		case 1143300:		return 1143300;
		case 1177599:		return 1177599;
		case 55955100:		return 117759900;
		case 117759900:		return 117759900;
		default: 	
			return gocmode2;
	} 
}/*mapMode1*/

/**
 * The auto-clear and cold statistics below run synchronously through Run's rightNow constructor,
 * before this method returns. A resolution change therefore clears every coefficient in the middle
 * of a state read. These paths are skipped while a worker runs, and do not set thrd.
 */
protected void updateFromXXLIB(Kpxvidstate vidstate) {
		// ignore hold bit
		this.gocmode=mapMode1(vidstate.vidimage.go.mode&0x7fffffff,this.doTrueGain);
		// check on/off before mask
		switch(vidstate.vidimage.go.mode) {
		// The switch tests the unmasked word, so a mode with the hold bit 0x80000000 matches no
		// case; e.g. 11433|0x80000000 gives gocmode 11433 and goconoff 0.
		case 71:
		case 79:
		case 103:
		case 111:
		case 7881:
		case 11100:
		case 11433:
		case 535908:
		case 559551:
		case 788100:
		case 1143300:
		case 1177599:
		case 55955100:
		case 117759900:
			this.goconoff=1;
			break;
		default:
			this.goconoff=0;
			break;
		}
		// auto clear enabled and resolution has changed?
		if (this.parms.autoClear!=0 && 
			        hashResolutionForAutoClearDetection(vidstate)!=vidstate.vidimage.go.arg[3] ) {
			// run immediately
			if (thrd==null)
				new Run(this,AUTOCLEARALL,0,true);
		} 
		// read latest average of cold reference
		if (this.doContrastCold) {
			// In 1-Point contrast-cold mode, STATSCOLD refreshes coldMean from the cold buffer so
			// that later setContrast calls use the current value.
			if (gocmode==111) {
				if (thrd==null)
					new Run(this,STATSCOLD,0,true);
			} 
		}
}/*updateFromXXLIB*/

/**
 * AUTOCLEARALL stores this value in arg[3], and updateFromXXLIB compares it with a fresh hash; a
 * mismatch with autoClear on clears every buffer.
 */
protected int hashResolutionForAutoClearDetection(Kpxvidstate vidstate) {
	
	// Each term adds a distinct constant and shift before multiplying, and pdod is XORed in; int
	// multiplication may wrap, and only equality with the stored value is ever tested.
	return
		(	((vidstate.vidres.x.datsamples+1)<<0)*
			((vidstate.vidres.y.datsamples+3)<<1)*
			((vidstate.vidres.img.pixies+5)<<2)*
			((vidstate.vidres.img.pixiebits[0]+7)<<3)*
			((vidstate.vidres.img.pixhint+11)<<4)
			)^vidstate.vidres.frame.pdod;
}/*hashResolutionForAutoClearDetection*/

private void reconfigure(Kpxlib xxlib) {
	// Reconfigures each library image object that shares this define state and reports it needs
	// it, then notifies observers with "formatChanged", which also reaches update in this panel.
	for (int i=0; i<xxlib.nUnits(); i++) {
		if (xxlib.getImageObj(i).getDefineState()==
			imageobj.getDefineState() &&
			xxlib.getImageObj(i).isReconfigureNeeded()) {
			xxlib.getImageObj(i).reconfigure();
		}
	}
	xxlib.setChanged();
	xxlib.notifyObservers("formatChanged");
}

protected void setContrast(Kpxvidstate vidstate) {
		// arg[1] is the black level: full scale times the contrastOffset percent, e.g. 12 bits at
		// 20% gives round(4095*0.20) = 819. arg[0] is the hot target times contrastGain minus that
		// level, e.g. Max White and gain 1.0 gives 4095 - 819 = 3276.
		Jpximagedata ix8data=imageobj.getImageData();
		// black offset
		vidstate.vidimage.go.arg[1]=
			IntX.round(
				IntX.mask(ix8data.i_bitsused)*parms.contrastOffset/100.0);
		double rgfactor=getGainTargetHot(ix8data);				
		vidstate.vidimage.go.arg[0]=
			IntX.round(rgfactor*parms.contrastGain)-
					vidstate.vidimage.go.arg[1];	
		// offset is as read from the cold reference
		if (doContrastCold) { 
			if (this.gocmode==111) {
				vidstate.vidimage.go.arg[4]=this.coldMean;			
			}
		}
} /*setContrast*/

protected void setContrast() {
		// Writes contrast into the live state under a modify token; endModifyAndNotify runs in
		// finally even when getState fails, and receives a null token if startModify itself
		// failed.
		Kpxvidstate vidstate=new Kpxvidstate();
		Object tokenmodify = null;
		try { 
			tokenmodify = imageobj.startModify(false);
			pxlib.getState(0, 31232+this.imageobj.getDefineState(), vidstate);
			setContrast(vidstate);		
			pxlib.defineState(0, 31232+this.imageobj.getDefineState(), vidstate);					
		} catch (JpxerrnoException ex) {
			ErrLog.post(this, ex);
			return;
		} finally {
			this.imageobj.endModifyAndNotify(tokenmodify);
		}
} /*setContrast*/

// *gainOffsetPanel:Run
// Threaded functions.
// Requires image data structure, stored in ImageObj.

class Run extends Thread
{
	/**
	 * op selects the work, arg0 goes to the camera hooks, fullname is the file for load and save
	 * operations, and b is the button whose label the abort popup shows.
	 */
	int op;
	int arg0;
	String fullname=null;
	MuiButton b=null;
	PIXCIDXXGainOffsetPanel owner;

public Run(
	PIXCIDXXGainOffsetPanel owner,
	int action, int arg)
{
	super(MuiSystem.theProcessThreadGroup(),null,
		MuiSystem.theThreadNamePrefix+"-PIXCIDXXGainOffset");
	this.op = action;
	this.arg0=arg;
	this.owner=owner;
}

public Run(
	PIXCIDXXGainOffsetPanel owner,
	int action, int arg, boolean rightNow)
{
	// With rightNow, run() executes on the caller's thread inside the constructor, so its button
	// disabling, state rewrites and finally block all finish before the constructor returns.
	super(MuiSystem.theProcessThreadGroup(),null,
		MuiSystem.theThreadNamePrefix+"-PIXCIDXXGainOffset");
	this.op = action;
	this.arg0=arg;
	this.owner=owner;
	if (rightNow)
		this.run();
}

public Run(
	PIXCIDXXGainOffsetPanel owner, 
	int action, int arg,MuiButton b)
{
	super(MuiSystem.theProcessThreadGroup(),null,
		MuiSystem.theThreadNamePrefix+"-PIXCIDXXGainOffset");
	this.op = action;
	this.arg0=arg;
	this.owner=owner;
	this.b=b;
} /*Run*/

public Run(PIXCIDXXGainOffsetPanel owner,
			int action, int arg,String fullname)
{
	// This constructor calls no Thread constructor explicitly, so the implicit Thread() gives the
	// default group and an automatic name.
	this.op = action; 
	this.arg0 = arg;
	this.fullname=fullname;
	this.owner=owner;
} /*Run*/

//*Run:gainOffsetPanel
@Override
public void run() {
	
	// Images and native memory are declared before try so finally can destruct and free whichever
	// ones the operation created.
	Jpximage ix8beforeValue=null;	// raw source
	Jpximage ix8after=null;		// working image
	Jpximage ix8results=null;		// reference buffer
	Jpximage ix8temp=null; 	// scratch
	Jpximage ix8sum=null; 	// used for snap stuff
	Jpximage3 ix8frames=null;
	Object brktokmodify=null;
	JpixelMem mem3rz=null;
	JpixelMem mem3ds=null;
	JpixelMem mem3sum=null;
	
	Kpxvidstate vidstate=new Kpxvidstate();
	Kpxvidstate origstate=new Kpxvidstate();
	// flag becomes true only once origstate has been read, and finally writes origstate back only
	// then; updateInputs asks finally to push changed parms to the widgets.
	boolean flag=false;
	boolean updateInputs=false;
	Jpxabort abortposter=null;
	try {
		// Don't allow multiple buttons.
		btn_applyoffs.setActive(false,0); 
		// The finally block calls setMuiDisable, which re-enables whatever the current mode
		// allows.
		btn_applycold.setActive(false,0);   
		btn_applyhot.setActive(false,0);      
		btn_applygain.setActive(false,0);    
		btn_applygain2.setActive(false,0);   
		btn_applydpc.setActive(false,0);   
		btn_clearoffs.setActive(false,0);   
		btn_clearcold.setActive(false,0);   
		btn_cleargain.setActive(false,0);    
		btn_cleargain2.setActive(false,0); 
		btn_clearhot.setActive(false,0); 
		btn_cleardpc.setActive(false,0); 				 
		btn_loadgaincoef.setActive(false,0); 
		btn_loadhotcoef.setActive(false,0);  
		btn_loadgain2coef.setActive(false,0);
		btn_loadoffscoef.setActive(false,0);
		btn_loadoffsdpccoef.setActive(false,0);
		btn_loaddpccoef.setActive(false,0);	
		btn_savegaincoef.setActive(false,0);
		btn_savehotcoef.setActive(false,0);
		btn_savecoldcoef.setActive(false,0);
		btn_savegain2coef.setActive(false,0);
		btn_saveoffscoef.setActive(false,0);
		btn_savecoldcoef.setActive(false,0);
		btn_saveoffsdpccoef.setActive(false,0);
		btn_savedpccoef.setActive(false,0); 				 	
		btn_loadoffsimage.setActive(false,0); 
		btn_loadcoldimage.setActive(false,0);   
		btn_loadgainimage.setActive(false,0);    
		btn_loadhotimage.setActive(false,0);   
		btn_loadgain2image.setActive(false,0);
		// lock on, do modifying
		brktokmodify=imageobj.startModify(false);
		// take snapshot of videostate
		pxlib.getState(0, 31232+imageobj.getDefineState(), vidstate);
		// one more copy, restored at end
		pxlib.getState(0, 31232+imageobj.getDefineState(), origstate);
		// vidstate is edited for the operation and written at once; origstate stays as read,
		// gathers results such as arg[0], arg[1] and arg[3], and is written back in finally.
		flag=true;
		// reset dimensions
		vidstate.vidres.x.setmaxdatsamples=0;
		vidstate.vidres.x.setmaxvidsamples=0;
		vidstate.vidres.y.setmaxdatsamples=0;
		vidstate.vidres.y.setmaxvidsamples=0;	
		// Channel 33 is used when the data pixhint is 33; it reaches initPximage, the raw image
		// fetches and the defect functions, which switch their mode from 77 to 66 for it.
		int channel=1;
		if (origstate.vidres.dat.pixhint==33)
			channel = 33;			
		// Set xxlib for operation
		switch(op) {
		    // Most operations only set the hold bit so the library stops correcting while
		    // references are read or written. Gain extraction without TRUEGAIN instead forces mode
		    // 111, the offset-only mode, so gain is captured with the offset correction applied.
		    case APPLYOFFSET:
		    case APPLYCOLD:
		    case LOADGAINIMAGE:
		    case LOADGAIN2IMAGE:
		    case LOADOFFSETIMAGE:
		    case LOADCOLDIMAGE:
		    case LOADHOTIMAGE:
		    case STATSCOLD:
				vidstate.vidimage.go.mode|=0x80000000;
				break;
			case APPLYGAIN:
			case APPLYGAIN2:
			case APPLYHOT:
				if (!doTrueGain) 
					vidstate.vidimage.go.mode=111;
				else 
					vidstate.vidimage.go.mode|=0x80000000;
				break;
			case APPLYDPC:
				vidstate.vidimage.go.mode|=0x80000000;
				break;
			case CLEAROFFSET:
			case CLEARCOLD:
			case CLEARGAIN:
			case CLEARGAIN2:
			case CLEARHOT:
			case CLEARDPC:
			case AUTOCLEARALL:
			case SAVEOFFSETCOEF:
			case SAVECOLDCOEF:
			case SAVEGAINCOEF:
			case SAVEHOTCOEF:
			case SAVEGAIN2COEF:
			case SAVEOFFSDPCCOEF:
			case SAVEDPCCOEF:
			case SAVEDEFECTLIST:
			case LOADOFFSETCOEF:
			case LOADCOLDCOEF:
			case LOADGAINCOEF:
			case LOADHOTCOEF:
			case LOADGAIN2COEF:
			case LOADOFFSDPCCOEF:
			case LOADDPCCOEF:
			case LOADDEFECTLIST:
			case CLEARCONTRAST:
			case CLEARHOTIF0:
				vidstate.vidimage.go.mode|=0x80000000;
				// Hook applied to the working state before load, save and clear operations; it
				// runs before vidstate is written to the library.
				run1InitLoadSaveClear(owner,op,vidstate);
				break;
			default:	
				break;
		}
		// put back vidstate
		pxlib.defineState(0, 31232+imageobj.getDefineState(), vidstate);	
		// make specific temps
		switch(op) {
		case APPLYOFFSET:
		case APPLYCOLD:
		case APPLYGAIN:
		case APPLYGAIN2:
		case APPLYHOT:
		case APPLYDPC:
		{
			// Extraction builds ix8after, the final image at the image object's size and type, and
			// ix8temp, a scratch image of the same shape; for N snaps, ix8sum is an extra 32-bit
			// accumulator zeroed first.
			Jpxywindow imdim=imageobj.getImdim();
			Jpximagedata dd;
			// Modes 29, 83 and 99 read the raw current buffer; any other mode takes all buffers in
			// ix8frames for averaging.
			if (parms.extractBufferMode==29) { 
				ix8beforeValue=imageobj.getRawPximage(channel,imagevorker.getCurrentBuffer());
				dd=ix8beforeValue.d;
				mem3sum=new JpixelMem(8,
					imdim.sex*imdim.sey*dd.pixies);
				ix8sum=new Jpximage();
				ix8sum.pximage_memory3(
					mem3sum.getAdrs(),
					mem3sum.getSize(),
					new Jpxy(imdim.xdim(),imdim.ydim()),0,8,32,dd.pixies,0,0,0.0F,0.0F,0);
				Jpxipl.pxip8_pixset(null,ix8sum,0);
			} else if (parms.extractBufferMode==83) {
				ix8beforeValue=imageobj.getRawPximage(channel,imagevorker.getCurrentBuffer());
				dd=ix8beforeValue.d;
			} else if (parms.extractBufferMode==99) {
				ix8beforeValue=imageobj.getRawPximage(channel,imagevorker.getCurrentBuffer());
				dd=ix8beforeValue.d;
			} else {
				ix8frames=imageobj.getRawPximage3(channel);
				dd=ix8frames.d;
			}
			// final buffer
			mem3ds=new JpixelMem(dd.pixietype,
				imdim.sex*imdim.sey*dd.pixies);
			ix8after=new Jpximage();
			ix8after.pximage_memory3(
				mem3ds.getAdrs(),
				mem3ds.getSize(),
				new Jpxy(imdim.xdim(),imdim.ydim()),0,dd.pixietype,dd.i_bitsused,
				dd.pixies,
				0,0,0.0F,0.0F,0);
			// scratch
			mem3rz=new JpixelMem(ix8after.d.pixietype,
				ix8after.imdim.sex*ix8after.imdim.sey*
				ix8after.d.pixies);
			ix8temp=new Jpximage();
			ix8temp.pximage_memory3(
				mem3rz.getAdrs(),
				mem3rz.getSize(),
				new Jpxy(ix8after.wind.xdim(),ix8after.wind.ydim()),
				0,
				ix8after.d.pixietype,
				ix8after.d.i_bitsused,
				ix8after.d.pixies,0,0,0.0F,0.0F,0);
			// snapping needs an abort popup
			if (parms.extractBufferMode==83 || parms.extractBufferMode==29) {
				// The abort popup exists only when snapping and only when the worker was started
				// from a button.
				if (b != null)
					abortposter=new JpxabortPopup(MuiWindowX.parentMuiWindowOf(owner),500);
				if (abortposter!=null)
					abortposter.startProcessing(b.getLabel());
			}
			if (parms.extractBufferMode==29) {
				// snap and sum N images
				Object tokendriver	= null;
				try {
					// The hook's returned object goes back to restoreCameraForExtract in finally,
					// so the camera is restored even when snap fails and run returns early.
					tokendriver=prepareCameraForExtract(abortposter,op,arg0,vidstate);
					// Each pass waits for a fresh frame and adds the raw current buffer into
					// ix8sum, then the sum is scaled by 1/N; e.g. N = 10 sums ten frames and
					// divides by 10.
					for (int i=0; i<parms.extractBufferN &&
					 	!thrdflag; i++) {
						if (abortposter!=null)
							abortposter.abortfunc(i+1,-parms.extractBufferN);
						// A failed or aborted snap returns from run; the finally blocks still
						// restore the camera and the state.
						if (!snap(abortposter,imagevorker,true,vidstate)) {
							return;
						}
						// sum each capture
						Jpxipl.pxip8_pairadd(null,ix8beforeValue,ix8sum,ix8sum,1);
					}
					// divide result
					Jpxipl.pxip8_pixscale(null,ix8sum,ix8sum,1,parms.extractBufferN);
					// to integer for final output buffer
					Jpxipl.pxip8_copyconvert(null,ix8sum,ix8after,
						108,0,0,0);
				} finally {
					restoreCameraForExtract(abortposter,op,arg0,vidstate,tokendriver);
				}
			} else if (parms.extractBufferMode==83) {
				Object tokendriver = null;
				try { 
					tokendriver=prepareCameraForExtract(abortposter,op,arg0,vidstate);
					// snap new image 
					if (!snap(abortposter,imagevorker,true,vidstate)) 	{
						return;
					}
					Jpxipl.pxip8_copy(null,ix8beforeValue,ix8after);
				} finally {
					restoreCameraForExtract(abortposter,op,arg0,vidstate,tokendriver);
				}
				
			} else 	if (parms.extractBufferMode==99) {
				// or copy existing
				Jpxipl.pxip8_copy(null,ix8beforeValue,ix8after);
			} else { 
				// average all buffers
				Jpxipl.pxip8_averagebufs(null,ix8frames,ix8after);
			}
			break;	
		}
		case LOADGAINIMAGE:
		case LOADGAIN2IMAGE:
		case LOADOFFSETIMAGE:
		case LOADCOLDIMAGE:
		case LOADHOTIMAGE:
		case LOADDEFECTLIST:
		{
			// Loading a reference image or defect list needs the same ix8after and ix8temp shapes
			// as extraction; ix8results starts unattached and is bound to a buffer later.
			ix8results=new Jpximage(14);
			Jpximagedata imageData=imageobj.getImageData();
			Jpxywindow imdim=imageobj.getImdim();
			mem3ds=new JpixelMem(imageData.pixietype,
				imdim.sex*imdim.sey*imageData.pixies);
			ix8after=new Jpximage();
			ix8after.pximage_memory3(
				mem3ds.getAdrs(),
				mem3ds.getSize(),
				new Jpxy(imdim.xdim(),imdim.ydim()),0,imageData.pixietype,imageData.i_bitsused,
				imageData.pixies,
				0,0,0.0F,0.0F,0);
			mem3rz=new JpixelMem(ix8after.d.pixietype,
				ix8after.imdim.sex*ix8after.imdim.sey*
				ix8after.d.pixies);
			ix8temp=new Jpximage();
			ix8temp.pximage_memory3(
				mem3rz.getAdrs(),
				mem3rz.getSize(),
				new Jpxy(ix8after.wind.xdim(),ix8after.wind.ydim()),
				0,
				ix8after.d.pixietype,
				ix8after.d.i_bitsused,
				ix8after.d.pixies,0,0,0.0F,0.0F,0);
			break;
		}
		default:
			break;
		}	
		switch (op) {		    
			// Offset or cold reference: ix8results is bound to the offset buffer and the new image
			// copied in, except with combined storage in defect modes, where only the offset bits
			// are replaced.
			case APPLYOFFSET:
			case APPLYCOLD:
			{
				ix8results = new Jpximage(14);
				pxlib.initPximage(
	    			imageobj.getUnitBit(),ix8results,channel,
					IntX.CC(114,100),31232+imageobj.getDefineState(),
					origstate.vidimage.go.offsbuffer[0],0);
				// With combined storage at 12 bits, pixthreshold gets bounds 1024 and 4095 and the
				// value 1023, the largest that fits below the defect bits 3<<10 = 3072; pixand
				// keeps only those defect bits of the old buffer and pairor merges the two.
				if (gocmode!=117759900 && gocmode!=1143300 && gocmode!=11100) {
					Jpxipl.pxip8_copy(null,ix8after,ix8results);
				} else if (doDpcOffsCombo) {
					// keep defect bits, replace offset bits
					Jpxipl.pxip8_pixthreshold(null,ix8after,ix8temp,
						IntX.mask(ix8after.d.i_bitsused-2)+1,
						IntX.mask(ix8after.d.i_bitsused),
						IntX.mask(ix8after.d.i_bitsused-2));
					Jpxipl.pxip8_pixand(null,ix8results,ix8results,3<<ix8after.d.i_bitsused-2);
					Jpxipl.pxip8_pairor(null,ix8temp,ix8results,ix8results);
				} else {
					Jpxipl.pxip8_copy(null,ix8after,ix8results);
				}
				// The new cold mean is stored in origstate by setContrast and reaches the library
				// in finally.
				if (doContrastCold) {
					coldMean=getTargetStatistic(ix8results,97);
					setContrast(origstate);
				}
				break;
			}
			case APPLYGAIN:
			case APPLYGAIN2:	
			case APPLYHOT:
			{
				// gain or hot targets		
				int target=getGainTarget(ix8after);
				if (!doTrueGain) { 
					// Use scale factor for "prescale" to fill N-M bits per pixel with data
					Jpxipl.pxip8_pixset(null,ix8temp,target);
					Jpxipl.pxip8_pairratio(null,ix8after,ix8temp,ix8temp,0,
				    	new int[] { 1<<origstate.vidimage.go.arg[0],0,1,0});
					// Sets the hold bit on the forced offset-only mode now that capture is done.
					vidstate.vidimage.go.mode|=0x80000000;
					pxlib.defineState(0, 31232+imageobj.getDefineState(), vidstate);
			   	} else {
					Jpxipl.pxip8_copy(null,ix8after,ix8temp);
					origstate.vidimage.go.arg[0]=target;	
					if (doHotCold) 		
						origstate.vidimage.go.arg[0]=target;		
				}
			    ix8results = new Jpximage(14);
			    // Gain2 writes gainbuffer[1]; gain and hot write gainbuffer[0].
			    if (op!=APPLYGAIN && op!=APPLYHOT) 
			    	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[1],0);
				else 
					pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[0],0);
				// copy to buffer
				Jpxipl.pxip8_copy(null,ix8temp,ix8results);
				// With gain², first-gain extraction also stores 110% of the target, capped at full
				// scale, in arg[1]; e.g. target 3000 at 12 bits gives min(3300, 4095) = 3300.
				// Otherwise arg[1] is 0.
				origstate.vidimage.go.arg[1]=0;
				if (doGainSqr && (op==APPLYGAIN || op==APPLYHOT)) 	
		  			origstate.vidimage.go.arg[1]=
		  				Math.min((int)(target*1.1),
		  				IntX.mask(ix8after.d.i_bitsused));
				if (doContrast) 
					setContrast(origstate);
				break;
			}
			// Falls through to the shared defect path; LOADDEFECTLIST already created ix8results
			// in the preparation switch.
			case APPLYDPC:
				ix8results = new Jpximage(14);
			case LOADDEFECTLIST:
	 			if (doDpcOffsCombo) 
	 				pxlib.initPximage(
	 					imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
				    	origstate.vidimage.go.offsbuffer[0],0);
				else
	 				pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
				    	origstate.vidimage.go.dfctbuffer[0],0);
		 		// The hooks take ix8after, ix8results and ix8temp as theimage, ixt and ixt2. Find
		 		// does work only for APPLYDPC and load only for LOADDEFECTLIST, and apply runs
		 		// when both return true.
		 		if (run3aFindDpc(owner,op,channel,ix8after,ix8results,ix8temp,
		 				parms.dpcThreshold,parms.dpcNeighborhood,mesgDpc0)
		 			&& run3aLoadDpcList(owner,op,this.fullname,ix8after,ix8results,ix8temp))
		 			run3aApplyDpc(owner,op,channel,ix8after,ix8results,ix8temp,false,mesgDpc1);
		 		break;
			case LOADOFFSETCOEF :
			case LOADCOLDCOEF :
			case LOADGAINCOEF :
			case LOADHOTCOEF :
			case LOADGAIN2COEF :
			case LOADOFFSDPCCOEF :
			case LOADDPCCOEF :
			    ix8results = new Jpximage(14);		    	
				// Offset, offset & defect and cold use the offset buffer; gain and hot use
				// gainbuffer[0]; the defect map uses dfctbuffer[0]; gain2 uses gainbuffer[1].
				if (op==LOADOFFSETCOEF || op==LOADOFFSDPCCOEF || op==LOADCOLDCOEF) {
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.offsbuffer[0],0);
				} else if (op==LOADGAINCOEF || op==LOADHOTCOEF) {
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[0],0);
				} else if (op==LOADDPCCOEF) {
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.dfctbuffer[0],0);
				} else {
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[1],0);
				}
				// load existing coef.
				try  { 
					Jpximfileinfo ix8fi=new Jpximfileinfo();
					Jpxipl.pxio8_fileinfo(this.fullname,ix8fi,0,0);
					// The file must match width, height, pixel type and bits used exactly;
					// otherwise mesgLoad is posted and the buffer keeps its old contents.
					if (ix8fi.imdim.sex==ix8results.imdim.sex &&
						ix8fi.imdim.sey==ix8results.imdim.sey &&
						ix8fi.d.pixietype==ix8results.d.pixietype &&
						ix8fi.d.i_bitsused==ix8results.d.i_bitsused
						) {  
	    				Jpxipl.pxio8_tifread(null, ix8results, null, 
							 this.fullname,0, null,
							 110);
					} else {
						ErrLog.postWarningECS(0,owner,buildMesg(mesgLoad));	
					}
				} catch (JpxerrnoException ex) { 
					ErrLog.postFile(owner,ex,this.fullname);		
				} 				
				break;			
			// Same file check as coefficient loads, but the file goes into ix8after and is then
			// handled like a fresh gain or hot extraction.
			case LOADGAINIMAGE :
			case LOADGAIN2IMAGE :
			case LOADHOTIMAGE :
			{
				try  { 
					Jpximfileinfo fi=new Jpximfileinfo();
					Jpxipl.pxio8_fileinfo(this.fullname,fi,0,0);
					if (fi.imdim.sex!=ix8after.imdim.sex ||
						fi.imdim.sey!=ix8after.imdim.sey ||
						fi.d.pixietype!=ix8after.d.pixietype ||
						fi.d.i_bitsused!=ix8after.d.i_bitsused
							) {  
						ErrLog.postWarningECS(0,owner,buildMesg(mesgLoad));	
						break;
					}
					Jpxipl.pxio8_tifread(null, ix8after, null, 
							 this.fullname,0, null,
							 110);
				} catch (JpxerrnoException ex) { 
					ErrLog.postFile(owner,ex,this.fullname);		
					break;
				} 
				// remove offset from the loaded image
				if (!doTrueGain && (gocmode==11433 || gocmode==1177599 
					|| 	gocmode==1143300 || gocmode==117759900)) {
					// Without TRUEGAIN, in a gain & offset mode with the switch on, the offset
					// buffer is subtracted from the loaded image, with the defect bits masked off
					// first in defect modes; ix8results is rebound to the gain buffer below.
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
			    		origstate.vidimage.go.offsbuffer[0],0);
					if (goconoff != 0) { 
						if (gocmode!=117759900 &&
							gocmode!=1143300 &&
							gocmode!=11100) {
		 					Jpxipl.pxip8_pairsub(null,ix8results,ix8after,ix8after,2);
						} else {
							// strip the defect bits
							Jpxipl.pxip8_pixand(null,ix8results,ix8temp,
					 		 	~(3<<ix8after.d.i_bitsused-2));
							Jpxipl.pxip8_pairsub(null,ix8temp,ix8after,ix8after,2);
						}
					}
				}
				int target=getGainTarget(ix8after);						
				if (!doTrueGain) { 
					// Use scale factor for "prescale" to fill N-M bits per pixel with data
					Jpxipl.pxip8_pixset(null,ix8temp,target);
					Jpxipl.pxip8_pairratio(null,ix8after,ix8temp,ix8temp,0,
			    		new int[] 
			    		{ 1<<origstate.vidimage.go.arg[0],0,1,0});		
		   		} else {
					Jpxipl.pxip8_copy(null,ix8after,ix8temp);
					origstate.vidimage.go.arg[0]=target;	
					if (doHotCold) 		
						origstate.vidimage.go.arg[0]=target;		
				}
				// Gain2 is written to gainbuffer[1]; gain and hot images go to gainbuffer[0].
				if (op!=LOADGAINIMAGE && op!=LOADHOTIMAGE) {
				 	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[1],
							0);
				} else {
				 	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[0],
							0);
				}
				Jpxipl.pxip8_copy(null,ix8temp,ix8results);
				origstate.vidimage.go.arg[1]=0;
				if (doGainSqr && (op==LOADGAINIMAGE || op==LOADHOTIMAGE)) 
	  				origstate.vidimage.go.arg[1]=
	  						Math.min((int)(target*1.1),
	  								IntX.mask(ix8after.d.i_bitsused));
				if (doContrast) 
					setContrast(origstate);				
				break;
			}
			// Mirrors offset extraction, but the reference comes from a size-checked file instead
			// of a capture.
			case LOADOFFSETIMAGE :
			case LOADCOLDIMAGE :
			{
				try  { 
					Jpximfileinfo fi=new Jpximfileinfo();
					Jpxipl.pxio8_fileinfo(this.fullname,fi,0,0);
					if (fi.imdim.sex!=ix8after.imdim.sex ||
						fi.imdim.sey!=ix8after.imdim.sey ||
						fi.d.pixietype!=ix8after.d.pixietype ||
						fi.d.i_bitsused!=ix8after.d.i_bitsused
							) {  
						ErrLog.postWarningECS(0,owner,buildMesg(mesgLoad));	
						break;
					}
					Jpxipl.pxio8_tifread(null, ix8after, null, 
							 this.fullname,0, null,
							 110);
				} catch (JpxerrnoException ex) { 
					ErrLog.postFile(owner,ex,this.fullname);		
					break;
				} 
			 	pxlib.initPximage(
	    			imageobj.getUnitBit(),ix8results,channel,
					IntX.CC(114,100),31232+imageobj.getDefineState(),
				    origstate.vidimage.go.offsbuffer[0],0);
				if (gocmode!=117759900 && gocmode!=1143300 && gocmode!=11100) {
					Jpxipl.pxip8_copy(null,ix8after,ix8results);
				} else if (doDpcOffsCombo) {
					// keep defect bits, replace offset bits
					Jpxipl.pxip8_pixthreshold(null,ix8after,ix8temp,
						IntX.mask(ix8after.d.i_bitsused-2)+1,
						IntX.mask(ix8after.d.i_bitsused),
						IntX.mask(ix8after.d.i_bitsused-2));
					Jpxipl.pxip8_pixand(null,ix8results,ix8results,3<<ix8after.d.i_bitsused-2);
					Jpxipl.pxip8_pairor(null,ix8temp,ix8results,ix8results);
				} else {
					Jpxipl.pxip8_copy(null,ix8after,ix8results);
				}
				if (doContrastCold) {
					coldMean=getTargetStatistic(ix8results,97);
					setContrast(origstate);
				}
				break;
			}
			// Only edits origstate, which finally writes to the library.
			case SETCONTRAST :
				setContrast(origstate);
				break;
			// Measures the cold buffer's mean without changing any buffer.
			case STATSCOLD :
			{
				ix8results = new Jpximage(14);
			 	pxlib.initPximage(
	    			imageobj.getUnitBit(),ix8results,channel,
					IntX.CC(114,100),31232+imageobj.getDefineState(),
				    origstate.vidimage.go.offsbuffer[0],0);
				if (doContrastCold) {
					coldMean=getTargetStatistic(ix8results,97);
				}
				break;
			}
			default:
				break;
		}/*..dispatch*/
		// save ops
		switch(op) {
			case SAVEOFFSETCOEF :
			case SAVECOLDCOEF :
			case SAVEGAINCOEF :
			case SAVEHOTCOEF :
			case SAVEGAIN2COEF :
			case SAVEOFFSDPCCOEF :
			case SAVEDPCCOEF :
				// The buffer is chosen as in the load case and written as TIFF at the buffer's
				// bits used; write errors are posted with the file name.
				ix8results = new Jpximage(14);		    	
				if (op==SAVEOFFSETCOEF || op==SAVEOFFSDPCCOEF || op==SAVECOLDCOEF) {
			    	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.offsbuffer[0],0);
				} else if (op==SAVEGAINCOEF || op==SAVEHOTCOEF) {
			    	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.gainbuffer[0],		
							0);
				} else if (op==SAVEDPCCOEF) {
			    	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.dfctbuffer[0],		
							0);
				} else {
					pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.gainbuffer[1],0);	
				}
				try { 
					Jpximfileinfo fi=new Jpximfileinfo();
					fi.tiff_software="Acme(R) "+
					  StringX.replace(XXAP.getSoftNTV(),"\u00AE","(R)");
					Jpxipl.pxio8_tifwrite(null, ix8results, null, 
						 this.fullname,ix8results.d.i_bitsused,
							 0, 
							 0,fi);
				} catch (JpxerrnoException ex) { 
					ErrLog.postFile(owner,ex,this.fullname);		
				} 		
				break;
			case SAVEDEFECTLIST :
			{
			    // With combined storage the defect coordinates are read from the offset buffer.
			    ix8results = new Jpximage(14);
				pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							((doDpcOffsCombo)?
								origstate.vidimage.go.offsbuffer[0]:
								origstate.vidimage.go.dfctbuffer[0]),				
							0);
				run3bSaveDpcList(owner,op,this.fullname,ix8results);
				break;
			}
			default:
				break;
		}/*..save*/
		// clear ops
		switch(op) {
			// Gain2 zeroes gainbuffer[1]; gain, hot and CLEARHOTIF0 work on gainbuffer[0]; offset
			// and cold work on the offset buffer and keep the defect bits with combined storage.
			case CLEAROFFSET :
			case CLEARCOLD :
			case CLEARGAIN :
			case CLEARGAIN2 :
			case CLEARHOT :
			case CLEARHOTIF0 :
			    ix8results = new Jpximage(14);	
				if (op!=CLEAROFFSET && op!=CLEARCOLD) {
					if (op!=CLEARGAIN && op!=CLEARHOT && op!=CLEARHOTIF0) {
				    	pxlib.initPximage(
			    			imageobj.getUnitBit(),ix8results,channel,
								IntX.CC(114,100),31232+imageobj.getDefineState(),
								origstate.vidimage.go.gainbuffer[1],0);			    	
						Jpxipl.pxip8_pixset(null,ix8results,0);
					} else {
				    	pxlib.initPximage(
			    			imageobj.getUnitBit(),ix8results,channel,
								IntX.CC(114,100),31232+imageobj.getDefineState(),
								origstate.vidimage.go.gainbuffer[0],0);			    	
						if (op==CLEARHOTIF0) {
							// only clear if buffer is all zero
							int levels=1<<ix8results.d.i_bitsused;
							int histogram[]=new int[levels];
							Jpxipl.pxip8_histab2(null,ix8results,histogram,levels);
						    if (ix8results.imdim.sex*ix8results.imdim.sey!=histogram[0] 
						    	|| origstate.vidimage.go.gainbuffer[0]==0) {
								break;
							}
						}
						// In hot/cold contrast mode a cleared hot buffer is filled with the hot
						// target level instead of zero.
						if (doContrast && doHotCold) { 
							Jpxipl.pxip8_pixset(null,ix8results,getGainTargetHot(ix8results.d));
						} else
							Jpxipl.pxip8_pixset(null,ix8results,0);
					}
				} else {
			    	pxlib.initPximage(
		    			imageobj.getUnitBit(),ix8results,channel,
							IntX.CC(114,100),31232+imageobj.getDefineState(),
							origstate.vidimage.go.offsbuffer[0],0);			    	
					if (doDpcOffsCombo) {
						// keep only defect bits
						Jpxipl.pxip8_pixand(null,ix8results,ix8results,
							3<<imageobj.getImageData().i_bitsused-2);
					} else
						Jpxipl.pxip8_pixset(null,ix8results,0);
				}
				// Contrast is recomputed after each clear; clearing cold also resets coldMean to
				// 0.
				if (doContrast) { 
					if (op==CLEARCOLD)
						coldMean=0;
					setContrast(origstate);
				}
				break;
			case CLEARDPC :
			{
			    ix8results = new Jpximage(14);
				pxlib.initPximage(
	    			imageobj.getUnitBit(),ix8results,channel,
					IntX.CC(114,100),31232+imageobj.getDefineState(),
					origstate.vidimage.go.dfctbuffer[0],0);
				// With combined storage, dfctbuffer[0] has the same value as offsbuffer[0] (-1
				// from setXXLIB), so the mask ~(3<<(bits-2)) drops only the defect bits; at 12
				// bits the low 10 bits are kept.
				if (doDpcOffsCombo) {
					// remove only defect bits
					Jpxipl.pxip8_pixand(null,ix8results,ix8results,
						~(3<<imageobj.getImageData().i_bitsused-2));
					break;
				}
				Jpxipl.pxip8_pixset(null,ix8results,0);
				break;
			}
			// Clears each buffer whose field in the saved state is nonzero, passing the matching
			// clear operation to run3cClearAll; the second offset buffer is zeroed directly.
			case AUTOCLEARALL :
			    ix8results = new Jpximage(14);
				if (origstate.vidimage.go.gainbuffer[0]!=0) { 
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.gainbuffer[0],0);
					if (doContrast && doHotCold) 
						run3cClearAll(owner,op,ix8results,CLEARHOT,
							getGainTargetHot(ix8results.d));
					else
						run3cClearAll(owner,op,ix8results,
							doHotCold?CLEARHOT:CLEARGAIN,0);
				}
				if (origstate.vidimage.go.gainbuffer[1]!=0) { 
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.gainbuffer[1],0);
					run3cClearAll(owner,op,ix8results,CLEARGAIN2,0);
				}
				if (origstate.vidimage.go.offsbuffer[0]!=0) { 
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.offsbuffer[0],0);
					run3cClearAll(owner,op,ix8results,
						doHotCold?CLEARCOLD:CLEAROFFSET,0);
				}
				if (origstate.vidimage.go.offsbuffer[1]!=0) { 
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.offsbuffer[1],0);
					Jpxipl.pxip8_pixset(null,ix8results,0);
				}
				if (origstate.vidimage.go.dfctbuffer[0]!=0) { 
					pxlib.initPximage(imageobj.getUnitBit(),ix8results,channel,
						IntX.CC(114,100),31232+imageobj.getDefineState(),
						origstate.vidimage.go.dfctbuffer[0],0);
					run3cClearAll(owner,op,ix8results,CLEARDPC,0);
				}
				// Clearing everything also resets contrast to gain 1.0 and black 0.0; updateInputs
				// makes finally push these into the widgets.
				if (doContrast) { 
					parms.contrastGain=1.0;
					parms.contrastOffset=0.0;
					coldMean=0;
			 		setContrast(origstate);
			 		updateInputs=true;
			 	}
				// remember resolution for auto clear detection
				origstate.vidimage.go.arg[3]=hashResolutionForAutoClearDetection(origstate);
				break;
			// Resets contrast in parms and origstate; the new values reach the library in finally
			// and the widgets through updateInputs.
			case CLEARCONTRAST :
				parms.contrastGain=1.0;
				parms.contrastOffset=0.0;
		 		setContrast(origstate);
		 		updateInputs=true;
				break;
			default:
				break;
		}/*..clear*/
	} /* try */ 
 	catch (JpxerrnoException ex) { 
 		// Library errors are posted and the finally block still restores state and frees memory.
 		ErrLog.post(owner,ex);
 		return;
 	}
 	finally { 
 		try { 
			// Writing origstate back undoes the temporary hold bit or forced mode and publishes
			// results stored in origstate.
			if (flag) 
				pxlib.defineState(0,31232+imageobj.getDefineState(),origstate);
		} catch (JpxerrnoException ex2) {
			ErrLog.post(owner, ex2);
		}
 		// dispose
 		if (abortposter!=null)
 			abortposter.abortAndDestruct();
		// Native memory and image wrappers are freed whether the operation succeeded, failed or
		// returned early.
		if (mem3ds!=null) mem3ds.free();
		if (mem3rz!=null) mem3rz.free();
		if (mem3sum!=null) mem3sum.free();
		if (ix8beforeValue!=null)
    		ix8beforeValue.destruct();
		if (ix8after!=null)
    		ix8after.destruct();
		if (ix8results!=null)
    		ix8results.destruct();    		    		
		if (ix8temp!=null)
    		ix8temp.destruct();
		if (ix8sum!=null)
    		ix8sum.destruct();
		if (ix8frames!=null)
    		ix8frames.destruct();
		// thrd is cleared only after endModifyAndNotify, so a new worker cannot start until the
		// modify token is released.
		imageobj.endModifyAndNotify(brktokmodify);
		thrd=null;
		if (updateInputs) { 
			setMuiInput();
		}
		// update all regardless
		setMuiDisable();
	}
} /*run*/

} /*Run*/

// extension point: prepare state for load/save/clear ops
//
protected void run1InitLoadSaveClear(PIXCIDXXGainOffsetPanel owner,
	int op, Kpxvidstate Fstate) {
	// Default hook zeroes the rz and no modes in the working state before load, save and clear
	// operations.
	Fstate.vidimage.rz.mode=0;
	Fstate.vidimage.no.mode=0;
} /*run1InitLoadSaveClear*/

// extension point: clear a reference buffer
//
protected void run3cClearAll(
	PIXCIDXXGainOffsetPanel owner, int op, Jpximage theimage,
	int clearop, int value) 
		throws JpxerrnoException {
	// Default fills the whole buffer with value; clearop names the buffer being cleared for hooks
	// that need it.
	Jpxipl.pxip8_pixset(null, theimage, value);
} /*run3cClearAll*/

// Find defective pixels

protected boolean run3aFindDpc(
		PIXCIDXXGainOffsetPanel owner, 
		int op, int channel,
		Jpximage theimage, 
		Jpximage ixt,
		Jpximage ixt2,
		double thresh,int nbhdmode,Frase mag0) 
throws JpxerrnoException {
	 // Marks defects into ixt2; with combined storage a fixed 3 replaces the chosen neighborhood.
	 // The count posted is pixels minus zero-valued pixels, e.g. 640×480 with 307150 zeros reports
	 // 50. This version always returns true.
	 if (op==APPLYDPC) {
		if (this.doDpcOffsCombo) {
			Jpxipl.pxip8_3x3dpcsi(null, theimage, ixt2, 3, thresh,
				(channel==33?66:77));
		} else {
			Jpxipl.pxip8_3x3dpcsi(null, theimage, ixt2, nbhdmode, thresh,
				(channel==33?66:77));
		}
		// count defects for posting
		int levels=1<<theimage.d.i_bitsused;
		int histogram[]=new int[levels];
		Jpxipl.pxip8_histab2(null, ixt2,histogram,levels);
		ErrLog.postAdvise(owner,
				Frase.format(mag0,
					new Frase(Integer.toString(ixt2.wind.xdim()*ixt2.wind.ydim()-histogram[0]))
		));
	}
	return true; 
}/*run3aFindDpc*/

protected boolean run3aLoadDpcList(
		PIXCIDXXGainOffsetPanel owner, 
		int op, String fullname, Jpximage theimage, 
		Jpximage ixt,
		Jpximage ixt2) 
throws JpxerrnoException {
	// Reads coordinates into ixt2 with '#' and newline as the byte arguments; a read error is
	// posted and false is returned, which skips apply.
	if (op==LOADDEFECTLIST) {
		try { 
			Jpxipl.pxio8_asciireadcoord(null, ixt2,fullname,
				1,(byte)('#'),(byte)('\n'),0,0);			
		} catch (JpxerrnoException ex) { 
			ErrLog.postFile(owner,ex,fullname);		
			return false;
		} 				
	}
	return true;
}/*run3aLoadDpcList*/

protected boolean run3aApplyDpc(
		PIXCIDXXGainOffsetPanel owner, 
		int op, int channel,Jpximage theimage, Jpximage ixt,
		Jpximage ixt2,
		boolean report,Frase tag) 
throws JpxerrnoException {
	// With combined storage, flags in ixt2 are reduced to a bit value, shifted into the top two
	// bits, cleared from the first two rows and ORed into ixt after its old defect bits are
	// removed. Otherwise pxip8_Nx1dpcindex writes ixt, and bit 1 of its result posts tag.
	if (this.doDpcOffsCombo) { 
		if (channel==33) {
			Jpxipl.pxip8_pixand(null,ixt2,ixt2,2);
		} else {
			Jpxipl.pxip8_pixand(null,ixt2,ixt2,1);
			Jpxipl.pxip8_copy(null,ixt2,theimage);
			// Shifting the two windows by one column makes pairadd add each flag to its left
			// neighbor's flag; theimage is used only as scratch and is overwritten.
			ixt2.wind.sex--;
			ixt2.xwind(ixt2.wind,115);
			theimage.wind.nwx++;
			theimage.xwind(theimage.wind,115);
			// combine horizontally adjacent flags
			Jpxipl.pxip8_pairadd(null,ixt2, theimage, theimage,1); 
			// restore windows
			ixt2.wind.sex=ixt2.imdim.sex;
			ixt2.xwind(ixt2.wind,115);
			theimage.wind.nwx=ixt2.imdim.nwx;
			theimage.xwind(ixt2.wind,115);
			// Shifting by bits-1 and then taking the MSB keeps one bit per flagged pixel before
			// the AND with the pair sums.
			Jpxipl.pxip8_pixshl(null,ixt2, ixt2, 
				theimage.d.i_bitsused-1); 
			Jpxipl.pxip8_pixmsb(null, ixt2, ixt2);
			Jpxipl.pxip8_pairand(null, ixt2, theimage, ixt2);
		}			
		// align to defect bits
		Jpxipl.pxip8_pixshl(null,ixt2,ixt2,
			theimage.d.i_bitsused-2); 
		// remove old defect bits
		Jpxipl.pxip8_pixand(null,ixt,ixt,
			~(3<<theimage.d.i_bitsused-2)); 
		// clear first two lines
		ixt2.wind.sey=2;
		ixt2.xwind(ixt2.wind,115);
		Jpxipl.pxip8_pixand(null,ixt2,ixt2,0); 
		ixt2.wind.sey=ixt2.imdim.sey;
		ixt2.xwind(ixt2.wind,115);
		Jpxipl.pxip8_pairor(null,ixt2, ixt, ixt); 
	}
	else if ((
			Jpxipl.pxip8_Nx1dpcindex(
				null, ixt2, ixt, 4, 
				(channel==33?66:77)|
				(report?256:0)
				) &1)!=0) { 
		ErrLog.postWarning(owner,tag);
	}
	return true;
}/*run3aApplyDpc*/

// extension point
protected boolean run3bSaveDpcList(
		PIXCIDXXGainOffsetPanel owner, 
		int op, String fullname, Jpximage theimage ) {
	try { 
		// The mask selects which bits count as defects when writing coordinates: the top two bits
		// with combined storage, e.g. 3072 at 12 bits, otherwise the full-scale mask, 4095 at 12
		// bits. Errors are posted, and true is always returned.
		Jpxipl.pxio8_asciiwritecoord(null, theimage,fullname,null,
		(this.doDpcOffsCombo?
			3<<theimage.d.i_bitsused-2:
			IntX.mask(theimage.d.i_bitsused)),
				(byte)(0),(byte)('\n'),0,0);
	} catch (JpxerrnoException ex) { 
		ErrLog.postFile(owner,ex,fullname);	
	} 				
	return true;
} /*run3bSaveDpcList*/		

// targeting
//
private int getGainTargetHot(Jpximagedata ixd) {
	// Percent comes from the high byte of extractHotTarget; e.g. 0x5f77 at 12 bits gives
	// round(4095*95/100) = 3890, and 0x6477 gives 4095.
	return IntX.round(
		IntX.mask(ixd.i_bitsused)*
			((parms.extractHotTarget>>8)/100.0));
}/*getGainTargetHot*/

private int getGainTarget(Jpximage theimage) 
	throws JpxerrnoException {
	// Hot/cold always uses the hot target. Otherwise the mean is checked against full scale; at 12
	// bits it warns at >= 4095, >= 3685, == 0, then <= 2047 without TRUEGAIN or <= 409 with it.
	// The sample is returned even after a warning.
	if (doHotCold ) {
		return getGainTargetHot(theimage.d);
	} else { 
		int sample=getTargetStatistic(theimage,parms.extractGainMode);
		if (parms.extractGainMode==97) {
			// reference extraction values>maxval?
			if (sample>=IntX.mask(theimage.d.i_bitsused)) {
				ErrLog.postWarning(this, buildMesg(mesgErr3));
			} // reference extraction values>0.9maxval?
			else if (sample>=IntX.mask(theimage.d.i_bitsused)*9/10) {
				ErrLog.postWarning(this,buildMesg(mesgErr4));
			} 
			else if (sample==0) { 
				ErrLog.postWarning(this, buildMesg(mesgErr2));
			} 
			else if (!doTrueGain) {
				if (sample<=IntX.mask(theimage.d.i_bitsused)*5/10) {
					// reference extraction values<0.5maxval?
					ErrLog.postWarning(this,buildMesg(mesgErr5));
				} 
			} else 
			if (doTrueGain) {
				if (sample<=IntX.mask(theimage.d.i_bitsused)*1/10) {
					// reference extraction values<0.1maxval?
					ErrLog.postWarning(this,buildMesg(mesgErr6));
				}
			}
		}
		return sample; 
	} 
} /*getGainTarget*/

private int getTargetStatistic(
	Jpximage theimage,int mtype) throws JpxerrnoException {
	// 119 returns full scale, and 97 the pixel sum from pxip8_masscenter divided by the window
	// area. 109 and 77 scan the histogram upward, keeping the last nonempty level for max or
	// returning the first for min; e.g. levels 12 and 3900 give max 3900, min 12. Other codes give
	// 0.
	int sample=0;

	if (mtype==119) {
		sample=IntX.mask(theimage.d.i_bitsused);
	}
	if (mtype==97) {		    
		// Get pixel sum and mean value
		double pixsum[]={0.0};
		Jpxipl.pxip8_masscenter (null, theimage, pixsum, new double[]{0.0}, new double[]{0.0});
		sample=IntX.round(pixsum[0]/(theimage.wind.xdim() * theimage.wind.ydim()));		     	           	
	}
	if (mtype==109||mtype==77) {		    
		// Get histogram for full image
		int levels=1<<theimage.d.i_bitsused;
		int histogram[]=new int[levels];
		Jpxipl.pxip8_histab2(null, theimage, histogram, levels);
		// max, or first for min
		for (int i = 0; i < levels && !thrdflag; ++i) {
				if (histogram[i]!=0) {
					sample=i;
					if (parms.extractGainMode==77) // min
						return sample;
				}
		}
	}
	return sample;
}/*getTargetStatistic*/

// *** implementation-specific support functions ***
// 
protected Object prepareCameraForExtract(Jpxabort post,
	int op,int arg0OrMode,Kpxvidstate vidstate) {
	// Default does nothing and returns null; run passes the result unchanged to
	// restoreCameraForExtract in finally.
	return null;
}/*prepareCameraForExtract*/

/**
 * Default restore does nothing; it is called once for each prepare call, even when the snap fails.
 */
protected void restoreCameraForExtract(Jpxabort post,
	int op,int arg0OrMode,Kpxvidstate vidstate,
	Object callbackarg) {
} /*restoreCameraForExtract*/

protected void initReservedFrameBuffers() { 
	// In contrast mode with 11433 or 1143300, starts CLEARHOTIF0, which fills the hot buffer with
	// the hot target only if it is still all zero.
	if (this.doContrast && (this.gocmode==1143300||this.gocmode==11433)) { 
		synchronized(this) { 
			if (imageobj!=null && thrd==null) { 
				thrdflag=false;	
				(thrd = new Run(this,CLEARHOTIF0,0)).start();
			}
		}
	}
}

//*ImageVatcher:gainOffsetPanel
//
@Override
public void eventFromImageObj(ImageObj src_object,
		ImageObjEvent event, int userid) {
	// Either flag bit disposes the whole panel, which stops any worker and unregisters both
	// observers.
	if ((event.flags&(0x100|0x800))!=0) {
    	// must follow dimension/format lead.
		dispose();
		return;
	}
}

@Override
public void eventFromImageViewer(ImageObj image,
	ImageVorker v, ImageObjEvent event, int userId) { }

// wait for a new captured frame
//
protected boolean snap(Jpxabort post, ImageVorkerVideo video,
	boolean report, Kpxvidstate vidstate) throws JpxerrnoException {
	// Uses the state's frame rate, and checks the timeout only when fieldperiodicity is 1.
	return snap(post,video,
		vidstate.vidformat.is.framerate[0],
		vidstate.vidformat.is.framerate[1],
		report,
		vidstate.vidformat.is.fieldperiodicity==1);
}

/**
 * Timeout is one second or 2.5 frame periods, whichever is longer; e.g. 30/1 gives 83 ms so 1000
 * ms applies, while 1/5 gives 12500 ms.
 */
protected boolean snap(Jpxabort post, ImageVorkerVideo video,
	double rateNumerator, double rateDenominator,
	boolean report, boolean checkTimeout) throws JpxerrnoException {
	ImageVorkerVideoControl videoControl=video.getVideoControl();
	long startMillis=WinPeer.sysTimeMillis();
	long timeoutMillis=1000L;
	if (rateDenominator!=0.0 && rateNumerator!=0.0)
		timeoutMillis=Math.max(timeoutMillis,(int)(2500.0*rateDenominator/rateNumerator));
	// Not live: requests one snap and polls every 5 ms while it is capturing or queued; an abort
	// throws error -4 when report is set and otherwise returns false.
	if (!videoControl.isLive()) {
		videoControl.goSnap(false);
		while (videoControl.isCapturing() || videoControl.isCaptureQueued()) {
			if (post!=null && post.abortfunc(0,0)!=0) {
				if (report)
					throw new JpxerrnoException(-4,"");
				return false;
			}
			if (checkTimeout && startMillis+timeoutMillis<WinPeer.sysTimeMillis()) {
				if (report)
					ErrLog.postErrorECS(0,this,buildMesg(mesgSnapVideo));
				return false;
			}
			videoControl.sleep(5);
		}
		return true;
	}
	// live: wait for two frames to pass
	int startVBTime=videoControl.getVBTime();
	// Live: waits until the vertical blank counter has advanced by two frames, that is twice
	// fields per frame times phylds per frame; e.g. 2 and 1 means 4 counts.
	while (videoControl.getVBTime()
		< startVBTime+2*(videoControl.getFieldsPerFrame()*videoControl.getPhyldsPerFrame())) {
		if (post!=null && post.abortfunc(0,0)!=0) {
			if (report)
				throw new JpxerrnoException(-4,"");
			return false;
		}
		if (checkTimeout && startMillis+timeoutMillis<WinPeer.sysTimeMillis()) {
			if (report)
				ErrLog.postErrorECS(0,this,buildMesg(mesgSnapVideo));
			return false;
		}
		videoControl.sleep(5);
	}
	return true;
}

protected double[] getOffsetGain() {
	// Returns null when contrast gain is inactive or the switch is off; otherwise black percent
	// first, then gain.
	if (!this.ni_contrastGain.getActive() || this.goconoff==0)
		return null;
	
	return new double[] 
			{parms.contrastOffset,parms.contrastGain};
}

protected void setOffsetGain(double offs,double gain) {
	// set parameters
	if (offs!=-Double.MAX_VALUE) {
		this.parms.contrastOffset=offs;
		this.ni_contrastOffset.updateVar(parms.contrastOffset);
	}
	if (gain!=-Double.MAX_VALUE) { 
		this.parms.contrastGain=gain;
		this.ni_contrastGain.updateVar(parms.contrastGain);
	}
	synchronized(this) { 
		if (imageobj!=null && thrd==null) { 
			thrdflag=false;	
			(thrd = new Run(this,SETCONTRAST,0)).start();
		}
	}
}

//**set/getParms
//
public PIXCIDXXGainOffsetParms getParms() {
	// Returns a clone, so callers can change it without affecting the panel; getTheParms returns
	// the live object instead.
	return (PIXCIDXXGainOffsetParms)parms.clone();
}
public PIXCIDXXGainOffsetParms getParmsCopy() {
	return (PIXCIDXXGainOffsetParms)parms.clone();
}
public PIXCIDXXGainOffsetParms getTheParms() {
	return parms;
}

public void setParms(PIXCIDXXGainOffsetParms parms) {
	// Updates the panel's existing parms object through copy rather than replacing it, then
	// refreshes widgets and enabled states; nothing is written to the library here.
	this.parms.copy(parms,this.parms);
	setMuiInput();
	setMuiDisable();
}

}
