import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;

/**
 * Dialog for picking one or more AOIs or ROIs.
 *
 */
class ImageAOIPickDialog 
extends MuiDialog
implements MuiInputee, ImageVatcher {

// Window flags

/** Allow ROI selection yes/no. */ 
public static final int ALLOWROI =     0x0000001;
/** Notifee is only told of the AOI through the buttons, not on each panel change. */ 
public final static int NEEDSOK =      0x0000002;
/** No viewer allowed. */ 
public final static int NOBUFFER =     0x0000004;
/** Show local viewer. */ 
public final static int DOBUFFER =     0x0000008;

/**
 * Allow user to select new ImageObj.
 */
public final static int SLCTIMAGE =    0x0000010;
/** Must choose AOI. No ROIs allowed. */
public final static int AREAONLY =     0x0000020;


/** No code propagation. */
public final static int NOOTHER =      0x0000040;

/** Cause MuiAction(WindowEvent) to be called on ImageAOIPickDialog exit. */
public final static int NOTIFYCLOSE =  0x0000080;

/**
 * Read only together with NEEDSOK, where it drops bit 1 from the button mask.
 */
public final static int NEEDSOKNOAPP = 0x0020000;


// Sync flags across windows
public final static int TRACKBUF =     0x0100000;
/**
 * Of the sync flags, only SEQVSTACK, SEQASTACK, LINKBUF and LINKSEQ are passed on to panels, and
 * the first two only to sequence panels.
 */
public final static int SEQVSTACK =    0x0200000;
public final static int SEQASTACK =    0x0400000;
public final static int TRACKSEQ =     0x0800000;
public final static int LINKBUF =      0x1000000;
public final static int LINKSEQ =      0x8000000;


// The notifee gets muiAction(this, ImageAOI, null) with the chosen AOI.
MuiInputee notifee;
/**
 * The button row; muiAction matches button codes against it.
 */
MuiStdBtn btn_std;
/**
 * Panels are in slot order, sources first and destination last. pck_aoi3 exists only for three-
 * and four-area dialogs, pck_aoi4 only for four.
 */
ImageAOIPickPanel pck_aoi1;
ImageAOIPickPanel pck_aoi2;
ImageAOIPickPanel pck_aoi3;
ImageAOIPickPanel pck_aoi4;
/**
 * The caller's value. Its runtime class picks the branch in makeAOICopy and muiAction, and the
 * setSrc methods write the chosen image into its io fields.
 */
ImageAOI aoi;
/**
 * Built by makeAOICopy once the panels exist, so it holds what the panels showed at open time. It
 * is null if a rule failed then, and it is sent back on cancel.
 */
ImageAOI originalAOI = null;  // for cancel, without alterations
/**
 * Rule bits read by makeAOICopy: 1 same window size, 2 same pixie count, 4 same buffer count.
 * Copied from aoi.aoirules in the multi-area constructors. The single-area constructors never set
 * it, so it stays 0 and no rule is checked.
 */
int imageaoirules;
/**
 * Set only by the layouts that box a swappable source: box_src1 for two or more areas, box_src2
 * for three or more, box_src3 for four. Null marks a slot that cannot be swapped.
 */
MuiBox1 box_src1;
MuiBox1 box_src2;
MuiBox1 box_src3;


ImageVorker imagevorker;  
/**
 * The component currently added for each slot, kept so it can be removed when that slot's image
 * changes.
 */
Container pan_removable1;
Container pan_removable2;
Container pan_removable3;

int options;
/**
 * Window constraints handed to every panel; 0 unless a constructor that takes them is used.
 */
long windcons;
MuiWindow parent; //our parent.
private static Frase mesgSameSize;
private static Frase mesgSamePixies;
private static Frase mesgSameZdim;
private static String mesgAOI = "Select AOI: ";
private static String mesgROI = "Select ROI: ";
public static String mesgAOIPair = "Select AOI Pair: ";
public static String mesgROIPair = "Select ROI Pair: ";
private static String mesgAOITriplet = "Select AOI Triplet: ";
private static String mesgROITriplet = "Select ROI Triplet: ";
private static String mesgAOIQuadruple = "Select AOI Quadruple: ";
private static String mesgROIQuadruple = "Select ROI Quadruple: ";
private static String mesgAOISeq = "Select AOI Sequence: ";
private static String mesgAOISeqPair = "Select AOI Sequence Pair: ";
private static String mesgAOISeqDest = "Select AOI Sequence+Destination: ";
private static String mesgSrc = "Source";
public static String mesgSrcA = "Source A";
public static String mesgSrcB = "Source B";
public static String mesgSrcC = "Source C";
private static String mesgDst = "Destination";


static {
	// The messages are resolved once, when the class loads, before any instance exists.
	MoiFrases frases = new MoiFrases("ImageAOIPickDialog");

	mesgSameSize = frases.ferror("Source and destination AOI must be same size.");
	mesgSamePixies = frases.ferror("Source and destination AOI must have same number of pixies.");
	mesgSameZdim = frases.ferror("Source and destination AOI must have same number of image buffers.");
}



// *****************************************************************/
// Constructors
// *****************************************************************/

/** Single in, single out constructor. AOI/ROI picked at runtime.
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int options,
	long windcons)
{
	// The title follows ALLOWROI: ROI wording when it is set, AOI wording otherwise.
	this(notifee, mframe, 
		(options&ALLOWROI)!=0 ? mesgROI : mesgAOI, 
		ivorker, aoi, options, windcons);
}

/** Single in, single out constructor. AOI/ROI picked at runtime.
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int options)
{
	this(notifee, mframe, 
		(options&ALLOWROI)!=0 ? mesgROI : mesgAOI, 
		ivorker, aoi, options);
}

/** Single in, single out constructor. AOI/ROI picked at runtime.
 * @param notifee  (common) called with data = AOI
 * @param mframe (common)
  * @param page_title (common)
  * @param ivorker (common)
  * @param aoi (common params for initial choice)
  * @param ioptions  (common)
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int ioptions)
{
	this(notifee, mframe, page_title, ivorker, aoi, ioptions, 0);
}

/**
 * @param inputee  (common) called with data = AOI
 * @param mframe
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param ioptions
  * @param iwindcons window constraints
 */
public ImageAOIPickDialog(
	MuiInputee inputee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int ioptions,
	long iwindcons)
{

	// Frame-owned variant. The MuiDialog-owned constructors repeat the same steps with the dialog
	// as owner.
	super(mframe.getFrame(), page_title, false, 100);

	// Fields are set before any panel is built, because panels receive this and the layouts read
	// options.
	notifee = inputee;
	options = ioptions;
	windcons = iwindcons;
	this.aoi = aoi;
	imagevorker = ivorker;

	setPrefixTitle(mframe, new MoiFrases(getClass()), page_title);

	{
	// The wait cursor is skipped on script threads. It is disposed in finally, so a panel or
	// layout that throws never leaves it showing.
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		// The caller's options reach the panel unmasked here, unlike the typed constructors, which
		// keep only selected bits.
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi, null, "", options, windcons);
		// layout1 packs and shows the dialog, so options and pck_aoi1 must already be set.
		layout1(mframe);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	// This must run after layout because makeAOICopy reads the panels. Registering as watcher
	// comes last, so image events never reach a half-built dialog.
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		// Only the vorker's own image is watched. Images chosen later for other slots get no
		// watcher from this dialog, so their events do not close it.
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/**
 * @param notifee  (common) called with data = AOI
 * @param dialog (common)
  * @param ivorker (common)
  * @param aoi (common params for initial choice)
  * @param options  (common)
  * @param windcons (common)
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int options,
	long windcons)
{
	this(notifee, dialog, 
		(options&ALLOWROI)!=0 ? mesgROI : mesgAOI, 
		ivorker, aoi, options, windcons);
}

/**
 * @param notifee  (common) called with data = AOI
 * @param dialog (common)
  * @param ivorker (common)
  * @param aoi (common params for initial choice)
  * @param options  (common)
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int options)
{
	this(notifee, dialog, 
		(options&ALLOWROI)!=0 ? mesgROI : mesgAOI, 
		ivorker, aoi, options);
}

/**
 * @param notifee  (common) called with data = AOI
 * @param dialog (common)
  * @param page_title (common)
  * @param ivorker (common)
  * @param aoi (common params for initial choice)
  * @param ioptions  (common)
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int ioptions)
{
	this(notifee, dialog, page_title, ivorker, aoi, ioptions, 0);
}

/**
 * @param inputee  (common) called with data = AOI
 * @param dialog 
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param ioptions
  * @param iwindcons window constraints
 */
public ImageAOIPickDialog(
	MuiInputee inputee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,
	ImageVorker ivorker,
	ImageXOI1 aoi,     // params for initial choice
	int ioptions,
	long iwindcons)
{

	super(dialog, page_title, false, 100);

	notifee = inputee;
	options = ioptions;
	windcons = iwindcons;
	this.aoi = aoi;
	imagevorker = ivorker;

	setPrefixTitle(dialog, new MoiFrases(getClass()), page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi, null, "", options, windcons);
		layout1(dialog);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/**
 * @param notifee  (common) called with data = AOI
 * @param mframe
 * @param ivorker
  * @param aoi     // params for initial choice
  * @param pick_viewer unused
  * @param ioptions options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOI1 aoi,             // params for initial choice
	boolean pick_viewer,
	int ioptions)
{
	this(notifee, mframe, mesgAOI, ivorker, aoi, pick_viewer, ioptions);
}


/**
 * @param notifee  (common) called with data = AOI
  * @param page_title (common)
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param pick_viewer unused
  * @param ioptions options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,
	ImageVorker ivorker,
	ImageAOI1 aoi,             // params for initial choice
	boolean pick_viewer,
	int ioptions)
{

	// windcons is not assigned in this constructor and stays 0.
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;

	setPrefixTitle(mframe, new MoiFrases(getClass()), page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		// Only LINKBUF and LINKSEQ come from the caller. DOBUFFER and SLCTIMAGE are always set,
		// and ALLOWROI is dropped.
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi, null, "", 
			DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout1(mframe);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/**
 * @param notifee  (common) called with data = AOI
 * @param dialog 
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param pick_viewer unused
  * @param ioptions options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOI1 aoi,             // params for initial choice
	boolean pick_viewer,
	int ioptions)
{
	this(notifee, dialog, mesgAOI, ivorker, aoi, pick_viewer, ioptions);
}


/**
 * @param notifee  (common) called with data = AOI
  * @param page_title (common)
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param pick_viewer unused
  * @param ioptions options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,
	ImageVorker ivorker,
	ImageAOI1 aoi,             // params for initial choice
	boolean pick_viewer,
	int ioptions)
{

	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;

	setPrefixTitle(dialog, new MoiFrases(getClass()), page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi, null, "", 
			DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout1(dialog);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/**
 * @param notifee  (common) called with data = AOI
 * @param mframe
 * @param ivorker
  * @param aoi     // params for initial choice
  * @param options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOISeq aoi,     // params for initial choice
	int options)
{
this(notifee, mframe, mesgAOISeq, ivorker, aoi, options);
}


/**
 * @param notifee  (common) called with data = AOI
  * @param page_title
  * @param ivorker (common)
  * @param aoi     // params for initial choice
  * @param ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,
	ImageVorker ivorker,
	ImageAOISeq aoi,     // params for initial choice
	int ioptions)
{

	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;

	setPrefixTitle(mframe, new MoiFrases(getClass()), page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		// For a sequence slot the panel gets aoi in both positions. Across these constructors the
		// fourth panel argument is the same object only for slots holding a sequence, and null
		// otherwise. SEQVSTACK and SEQASTACK reach only sequence panels.
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi, aoi, "", 
			(options&(SEQVSTACK|SEQASTACK|LINKBUF|LINKSEQ))|DOBUFFER, 
			windcons);
		layout1(mframe);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/**
 * @param notifee  (common) called with data = AOI
 * @param dialog
 * @param ivorker
  * @param aoi     // params for initial choice
  * @param options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOISeq aoi,     // params for initial choice
	int options)
{
	this(notifee, dialog, mesgAOISeq, ivorker, aoi, options);
}


/**
 * @param notifee  (common) called with data = AOI
  * @param page_title
  * @param ivorker (common)
  * @param aoi     // params for initial choice
  * @param ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,
	ImageVorker ivorker,
	ImageAOISeq aoi,     // params for initial choice
	int ioptions)
{

	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;

	setPrefixTitle(dialog, new MoiFrases(getClass()), page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
	if (!MuiSystem.currentThreadIsScript()) {
		waitcursor = new MuiWaitCursor(this, 100);
	}
	pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi, aoi, "", 
		(options&(SEQVSTACK|SEQASTACK|LINKBUF|LINKSEQ))|DOBUFFER, 
		windcons);
	layout1(dialog);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}

	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOISeqPair aoi,     // params for initial choice
	int options)
{
this(notifee, mframe, mesgAOISeqPair, ivorker, aoi, mesgSrc, mesgDst, options);
}

/**
 * @param notifee  (common) called with data = AOI
  * @param page_title
  * @param ivorker (common)
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOISeqPair aoi,             // data to encode/decode, return value
	String label1,                   // labels for panels
	String label2,
	int ioptions)
{
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;
	// This must be set before makeAOICopy runs at the end of construction.
	imageaoirules = aoi.aoirules;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		// This shape builds its panels directly rather than through setSrc1. A later image swap in
		// the first slot goes through setSrc1(ImageAOISeqPair).
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi.aoi1, aoi.aoi1, "", 
			DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, aoi.aoi2, "", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(mframe, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOISeqPair aoi,     // params for initial choice
	int options)
{
this(notifee, dialog, mesgAOISeqPair, ivorker, aoi, mesgSrc, mesgDst, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOISeqPair aoi,             // data to encode/decode, return value
	String label1,                   // labels for panels
	String label2,
	int ioptions)
{
	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;
	imageaoirules = aoi.aoirules;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		pck_aoi1 = new ImageAOIPickPanel(this, ivorker, aoi.aoi1, aoi.aoi1, "", 
			DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, aoi.aoi2, "", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(dialog, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOITriplet aoi,
	int options)
{
	this(notifee, mframe, mesgAOITriplet, ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,            // my label
	ImageVorker ivorker,
	ImageAOITriplet aoi,
	int ioptions)
{
	this(notifee, mframe, page_title, ivorker, aoi, mesgSrcA, mesgSrcB, mesgDst,
		ioptions);
}

public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOITriplet aoi,     // all data
	String label1,                   // labels for panels
	String label2,
	String label3,
	int options)
{
	this(notifee, mframe, mesgAOITriplet, ivorker, aoi, label1, label2, label3,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param label3
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOITriplet aoi,     // all data
	String label1,                   // labels for panels
	String label2,
	String label3,
	int ioptions)
{
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		// setSrc1 and setSrc2 check and cast the field aoi, not their first argument, so this.aoi
		// must already hold this triplet. Passing aoi1.io keeps the image it already had.
		// pickViewer true shows a vorker for any image other than the dialog's own.
		setSrc1(aoi, aoi.aoi1.io, true);
		setSrc2(aoi, aoi.aoi2.io, true);
		// Only the destination panel inherits ALLOWROI; triplet sources are built without it.
		pck_aoi3 = new ImageAOIPickPanel(this, ivorker, aoi.aoi3, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout3(mframe, frases, label1, label2, label3);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOITriplet aoi,
	int options)
{
	this(notifee, dialog, mesgAOITriplet, ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,            // my label
	ImageVorker ivorker,
	ImageAOITriplet aoi,
	int ioptions)
{
	this(notifee, dialog, page_title, ivorker, aoi, mesgSrcA, mesgSrcB, mesgDst,
		ioptions);
}

public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOITriplet aoi,     // all data
	String label1,                   // labels for panels
	String label2,
	String label3,
	int options)
{
	this(notifee, dialog, mesgAOITriplet, ivorker, aoi, label1, label2, label3,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param label3
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOITriplet aoi,     // all data
	String label1,                   // labels for panels
	String label2,
	String label3,
	int ioptions)
{
	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		setSrc2(aoi, aoi.aoi2.io, true);
		pck_aoi3 = new ImageAOIPickPanel(this, ivorker, aoi.aoi3, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout3(dialog, frases, label1, label2, label3);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOIQuadruple aoi, 
	int options)
{
	this(notifee, mframe, mesgAOIQuadruple, ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param  options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIQuadruple aoi,     // data to encode/decode, return value
	int options)
{
	this(notifee, mframe, page_title, ivorker, aoi,
		mesgSrcA, mesgSrcB, mesgSrcC, mesgDst, options);
}

public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOIQuadruple aoi, 
	String label1, String label2, String label3, String label4,
	int options)
{
	this(notifee, mframe, mesgAOIQuadruple, ivorker, aoi, 
		label1, label2, label3, label4, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param label3
  * @param label4
  * @param  options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIQuadruple aoi,     // data to encode/decode, return value
	String label1, String label2, String label3, String label4,
	int options)
{
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	this.options = options;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		setSrc2(aoi, aoi.aoi2.io, true);
		setSrc3(aoi, aoi.aoi3.io, true);
		pck_aoi4 = new ImageAOIPickPanel(this, ivorker, aoi.aoi4, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout4(mframe, frases, label1, label2, label3, label4);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOIQuadruple aoi, 
	int options)
{
	this(notifee, dialog, mesgAOIQuadruple, ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param  options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIQuadruple aoi,     // data to encode/decode, return value
	int options)
{
	this(notifee, dialog, page_title, ivorker, aoi,
		mesgSrcA, mesgSrcB, mesgSrcC, mesgDst, options);
}

public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOIQuadruple aoi, 
	String label1, String label2, String label3, String label4,
	int options)
{
	this(notifee, dialog, mesgAOIQuadruple, ivorker, aoi, 
		label1, label2, label3, label4, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param label3
  * @param label4
  * @param  options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIQuadruple aoi,     // data to encode/decode, return value
	String label1, String label2, String label3, String label4,
	int options)
{
	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	this.options = options;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		setSrc2(aoi, aoi.aoi2.io, true);
		setSrc3(aoi, aoi.aoi3.io, true);
		pck_aoi4 = new ImageAOIPickPanel(this, ivorker, aoi.aoi4, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout4(dialog, frases, label1, label2, label3, label4);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


/** Sequence source with a single AOI destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOISeq1Pair aoi, 
	String label1, String label2,
	int options)
{
	this(notifee, mframe, mesgAOISeqDest, ivorker, aoi, label1, label2,
		options);
}

/** Sequence source with a single AOI destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOISeq1Pair aoi, 
	int options)
{
	this(notifee, mframe, mesgAOISeqDest, ivorker, aoi, mesgSrc, mesgDst,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOISeq1Pair aoi, 
	String label1, String label2,
	int ioptions)
{
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		// The destination is a single AOI, so its panel gets null as the second argument.
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, null, "Destination: ", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(mframe, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


/** Sequence source with a single AOI destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOISeq1Pair aoi, 
	String label1, String label2,
	int options)
{
	this(notifee, dialog, mesgAOISeqDest, ivorker, aoi, label1, label2,
		options);
}

/** Sequence source with a single AOI destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOISeq1Pair aoi, 
	int options)
{
	this(notifee, dialog, mesgAOISeqDest, ivorker, aoi, mesgSrc, mesgDst,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOISeq1Pair aoi, 
	String label1, String label2,
	int ioptions)
{
	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, null, "Destination: ", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(dialog, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


/** Single AOI source with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOI1SeqPair aoi, 
	String label1, String label2,
	int options)
{
	this(notifee, mframe, mesgAOISeqDest, ivorker, aoi, label1, label2,
		options);
}

/** Single AOI source with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOI1SeqPair aoi, 
	int options)
{
	this(notifee, mframe, mesgAOISeqDest, ivorker, aoi, mesgSrc, mesgDst,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOI1SeqPair aoi, 
	String label1, String label2,
	int ioptions)
{
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		// The destination is the sequence here, so it gets aoi.aoi2 in both positions.
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, aoi.aoi2, "Destination: ", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(mframe, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


/** Single AOI source with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOI1SeqPair aoi, 
	String label1, String label2,
	int options)
{
	this(notifee, dialog, mesgAOISeqDest, ivorker, aoi, label1, label2,
		options);
}

/** Single AOI source with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOI1SeqPair aoi, 
	int options)
{
	this(notifee, dialog, mesgAOISeqDest, ivorker, aoi, mesgSrc, mesgDst,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOI1SeqPair aoi, 
	String label1, String label2,
	int ioptions)
{
	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, aoi.aoi2, "Destination: ", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(dialog, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/** Two single AOI sources with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOI1SeqTriplet aoi, 
	String label1, String label2, String label3,
	int options)
{
	this(notifee, mframe, mesgAOISeqDest, ivorker, aoi, label1, label2, label3,
		options);
}

/** Two single AOI sources with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOI1SeqTriplet aoi, 
	int options)
{
	this(notifee, mframe, mesgAOISeqDest, ivorker, aoi, mesgSrcA, mesgSrcB,
		mesgDst, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param label3
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOI1SeqTriplet aoi, 
	String label1, String label2, String label3,
	int ioptions)
{
	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		setSrc2(aoi, aoi.aoi2.io, true);
		// This is a sequence destination again: aoi.aoi3 goes in twice and ALLOWROI is not passed.
		pck_aoi3 = new ImageAOIPickPanel(this, ivorker, aoi.aoi3, aoi.aoi3, "Destination: ", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout3(mframe, frases, label1, label2, label3);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


/** Two single AOI sources with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOI1SeqTriplet aoi, 
	String label1, String label2, String label3,
	int options)
{
	this(notifee, dialog, mesgAOISeqDest, ivorker, aoi, label1, label2, label3,
		options);
}

/** Two single AOI sources with a sequence destination. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOI1SeqTriplet aoi, 
	int options)
{
	this(notifee, dialog, mesgAOISeqDest, ivorker, aoi, mesgSrcA, mesgSrcB,
		mesgDst, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param label3
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOI1SeqTriplet aoi, 
	String label1, String label2, String label3,
	int ioptions)
{
	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		setSrc2(aoi, aoi.aoi2.io, true);
		pck_aoi3 = new ImageAOIPickPanel(this, ivorker, aoi.aoi3, aoi.aoi3, "Destination: ", 
			DOBUFFER|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout3(dialog, frases, label1, label2, label3);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}


// ***********************************************************************
// ******************** Get Source A, B and Dest images from a pair ******************************
// ************************************************************************

public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOIPair aoi,     // params for initial choice
	int options)
{
this(notifee, mframe, mesgAOIPair, ivorker, aoi, options);
}

/**
 * @param notifee  (common) called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIPair aoi,             // data to encode/decode, return value
	int options)
{
	this(notifee, mframe, page_title, ivorker, aoi,
		mesgSrc, mesgDst, options);
}



public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageAOIPair aoi,             // all data
	String label1,                   // labels for panels
	String label2,
	int options)
{
	this(notifee, mframe, mesgAOIPair, ivorker, aoi, label1, label2, 
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIPair aoi,             // data to encode/decode, return value
	String label1,                   // labels for panels
	String label2,
	int ioptions)
{

	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		// The destination may be an ROI when ALLOWROI is set. The source comes from
		// setSrc1(ImageAOIPair), which leaves ALLOWROI out.
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(mframe, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOIPair aoi,     // params for initial choice
	int options)
{
	this(notifee, dialog, mesgAOIPair, ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param  options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIPair aoi,             // data to encode/decode, return value
	int options)
{
	this(notifee, dialog, page_title, ivorker, aoi,
		mesgSrc, mesgDst, options);
}

public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageAOIPair aoi,             // all data
	String label1,                   // labels for panels
	String label2,
	int options)
{
	this(notifee, dialog, mesgAOIPair, ivorker, aoi, label1, label2, 
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param  ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageAOIPair aoi,             // data to encode/decode, return value
	String label1,                   // labels for panels
	String label2,
	int ioptions)
{

	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imageaoirules = aoi.aoirules;
	imagevorker = ivorker;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, aoi.aoi2, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(dialog, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/** AOI or ROI pair, titled by ALLOWROI. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	ImageVorker ivorker,
	ImageXOIPair aoi,             // data to encode/decode, return value
	int options)
{
	this(notifee, mframe, (options&ALLOWROI)!=0 ? mesgROIPair : mesgAOIPair,
		ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageXOIPair aoi,             // data to encode/decode, return value
	int options)
{
	this(notifee, mframe, page_title, ivorker, aoi, mesgSrc, mesgDst,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiFrame mframe,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageXOIPair aoi,             // data to encode/decode, return value
	String label1,                   // labels for panels
	String label2,
	int ioptions)
{

	super(mframe.getFrame(), page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;
	imageaoirules = aoi.aoirules;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(mframe, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		// For ImageXOIPair, both the source (through setSrc1) and the destination pass ALLOWROI
		// on.
		setSrc1(aoi, aoi.aoi1.io, true);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, 
			aoi.aoi2, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(mframe, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}



/** AOI or ROI pair, titled by ALLOWROI. */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	ImageVorker ivorker,
	ImageXOIPair aoi,             // data to encode/decode, return value
	int options)
{
	this(notifee, dialog, (options&ALLOWROI)!=0 ? mesgROIPair : mesgAOIPair,
		ivorker, aoi, options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param options
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageXOIPair aoi,             // data to encode/decode, return value
	int options)
{
	this(notifee, dialog, page_title, ivorker, aoi, mesgSrc, mesgDst,
		options);
}

/**
 * @param notifee called with data = AOI
  * @param page_title
  * @param ivorker
  * @param aoi     // params for initial choice
  * @param label1
  * @param label2
  * @param ioptions
 */
public ImageAOIPickDialog(
	MuiInputee notifee,        // called with data = AOI
	MuiDialog dialog,
	String page_title,               // my label
	ImageVorker ivorker,
	ImageXOIPair aoi,             // data to encode/decode, return value
	String label1,                   // labels for panels
	String label2,
	int ioptions)
{

	super(dialog, page_title, false, 100);

	this.notifee = notifee;
	options = ioptions;
	this.aoi = aoi;
	imagevorker = ivorker;
	imageaoirules = aoi.aoirules;

	MoiFrases frases = new MoiFrases(getClass()); 
	setPrefixTitle(dialog, frases, page_title);

	{
	MuiWaitCursor waitcursor = null;
	try {
		if (!MuiSystem.currentThreadIsScript()) {
			waitcursor = new MuiWaitCursor(this, 100);
		}
		setSrc1(aoi, aoi.aoi1.io, true);
		pck_aoi2 = new ImageAOIPickPanel(this, ivorker, 
			aoi.aoi2, null, "Destination: ", 
			DOBUFFER|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
			windcons);
		layout2(dialog, frases, label1, label2);
	} finally {
		if (waitcursor!=null) waitcursor.dispose(); 
	}
	}
	
	originalAOI = makeAOICopy();
	if (imagevorker!=null) { 
		imagevorker.getImageObj().addVatcher(this); 
	}
}




// Returns null when this dialog has no vorker; otherwise a vorker for io.
private ImageVorker getASrcVorker(ImageObj io, boolean pickViewer) {
	// With no vorker of its own, the dialog gives its panels none either, even for an image that
	// has one.
	if (imagevorker==null) return null;
	// The dialog's vorker is reused when the slot shows its image, so the watched image keeps one
	// vorker.
	if (imagevorker.getImageObj()==io) return imagevorker;
	ImageVorker iv = io.findAVorker(XXAP.theMainFrame, true);
	// showIV runs only when pickViewer is set; otherwise the vorker is returned as found.
	if (pickViewer) iv.showIV();
	return iv;
}



/**
 * Writes the slot's image into the field aoi, then rebuilds pck_aoi1 for it. The first parameter
 * only picks the overload; the check and the cast use the field, and a mismatch throws
 * IllegalArgumentException. The caller must dispose and detach the old panel first.
 */
private void setSrc1(ImageAOIPair xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOIPair)) throw new IllegalArgumentException();
	((ImageAOIPair)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOIPair)aoi).aoi1, null, "Source: ", 
		DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc1(ImageXOIPair xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageXOIPair)) throw new IllegalArgumentException();
	((ImageXOIPair)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageXOIPair)aoi).aoi1, null, "Source: ", 
		DOBUFFER|SLCTIMAGE|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc1(ImageAOISeq1Pair xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOISeq1Pair)) throw new IllegalArgumentException();
	((ImageAOISeq1Pair)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOISeq1Pair)aoi).aoi1, ((ImageAOISeq1Pair)aoi).aoi1, 
		"Source: ", DOBUFFER|SLCTIMAGE|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc1(ImageAOI1SeqPair xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOI1SeqPair)) throw new IllegalArgumentException();
	((ImageAOI1SeqPair)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOI1SeqPair)aoi).aoi1, null, "Source: ", 
		DOBUFFER|SLCTIMAGE|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc1(ImageAOI1SeqTriplet xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOI1SeqTriplet)) throw new IllegalArgumentException();
	((ImageAOI1SeqTriplet)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOI1SeqTriplet)aoi).aoi1, null, "Source A: ", 
		DOBUFFER|SLCTIMAGE|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

/**
 * Triplet and quadruple sources never get ALLOWROI; only their destination panel may.
 */
private void setSrc1(ImageAOITriplet xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOITriplet)) throw new IllegalArgumentException();
	((ImageAOITriplet)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOITriplet)aoi).aoi1, null, "Source A: ", 
		DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc2(ImageAOITriplet xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOITriplet)) throw new IllegalArgumentException();
	((ImageAOITriplet)aoi).aoi2.io = io;
	pck_aoi2 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOITriplet)aoi).aoi2, null, "Source B: ", 
		DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc1(ImageAOIQuadruple xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOIQuadruple)) throw new IllegalArgumentException();
	((ImageAOIQuadruple)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOIQuadruple)aoi).aoi1, null, "Source A: ", 
		DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc2(ImageAOIQuadruple xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOIQuadruple)) throw new IllegalArgumentException();
	((ImageAOIQuadruple)aoi).aoi2.io = io;
	pck_aoi2 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOIQuadruple)aoi).aoi2, null, "Source B: ", 
		DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc2(ImageAOI1SeqTriplet xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOI1SeqTriplet)) throw new IllegalArgumentException();
	((ImageAOI1SeqTriplet)aoi).aoi2.io = io;
	pck_aoi2 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOI1SeqTriplet)aoi).aoi2, null, "Source B: ", 
		DOBUFFER|SLCTIMAGE|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

private void setSrc3(ImageAOIQuadruple xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOIQuadruple)) throw new IllegalArgumentException();
	((ImageAOIQuadruple)aoi).aoi3.io = io;
	pck_aoi3 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOIQuadruple)aoi).aoi3, null, "Source C: ", 
		DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}

/**
 * For a sequence source the panel gets aoi1 in both positions.
 */
private void setSrc1(ImageAOISeqPair xoies, ImageObj io, boolean pickViewer) {
	if (!(aoi instanceof ImageAOISeqPair)) throw new IllegalArgumentException();
	((ImageAOISeqPair)aoi).aoi1.io = io;
	pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, pickViewer),
		((ImageAOISeqPair)aoi).aoi1, ((ImageAOISeqPair)aoi).aoi1, "Source: ", 
		DOBUFFER|SLCTIMAGE|(options&ALLOWROI)|(options&(LINKBUF|LINKSEQ)), 
		windcons);
}




// ****************** layout1 ***********************************************

private void layout1(MuiWindow mframe) {
	
	if ((options&NEEDSOK)!=0) {
		// With NEEDSOK the mask is 0xa|1 = 11, or 0xa = 10 when NEEDSOKNOAPP is also set. Without
		// NEEDSOK it is 10, the same as NEEDSOK with NEEDSOKNOAPP.
		btn_std = new MuiStdBtn(this, 0xa|((options&NEEDSOKNOAPP)==0 ? 1 : 0));
	} else {
		btn_std = new MuiStdBtn(this, 10);
	}

		swingSetLayout(new BorderLayout());
		swingAdd("Center", pan_removable1 = pck_aoi1);
		swingAdd("South", btn_std);
		pack();

	setDefaultLocation();
	setVisible(true);
		// parent is set only after setVisible, so it is still null while the window first shows.
		parent = mframe; 
}



// ****************** layout2 ***********************************************

private void layout2(MuiWindow mframe, 
	MoiFrases frases, String label1, String label2) {
	
	if ((options&NEEDSOK)!=0) {
		btn_std = new MuiStdBtn(this, 0xa|((options&NEEDSOKNOAPP)==0 ? 1 : 0));
	} else {
		btn_std = new MuiStdBtn(this, 10);
	}


	// Only the first slot is kept in box_src1, the box muiAction can swap a panel in. The last
	// slot is wrapped in unnamed boxes and keeps its panel.
	box_src1 = new MuiBox1(frases, label1, pan_removable1 = pck_aoi1);

MuiCard card = new MuiCard();
card.addCard(frases, label1, box_src1);
card.addCard(frases, label2, 
	new MuiBox1(frases, label2, new MuiBox1("", pck_aoi2)));
	
		swingSetLayout(new BorderLayout());
		swingAdd("Center", card);
		swingAdd("South", btn_std);
		pack();

	setDefaultLocation();
	setVisible(true);
		parent = mframe; 
}



// ****************** layout3 ***********************************************

private void layout3(MuiWindow mframe, 
	MoiFrases frases, String label1, String label2, String label3) {
	
	if ((options&NEEDSOK)!=0) {
		btn_std = new MuiStdBtn(this, 0xa|((options&NEEDSOKNOAPP)==0 ? 1 : 0));
	} else {
		btn_std = new MuiStdBtn(this, 10);
	}

	box_src1 = new MuiBox1(frases, label1, pan_removable1 = pck_aoi1);
	// Sources after the first get their own named box so an image swap can replace them. The
	// destination is not boxed this way.
	box_src2 = new MuiBox1(frases, label2, pan_removable2 = pck_aoi2);

MuiCard card = new MuiCard();
card.addCard(frases, label1, box_src1);
card.addCard(frases, label2, box_src2);
card.addCard(frases, label3,
	new MuiBox1(frases, label3, new MuiBox1("", pck_aoi3)));

		swingSetLayout(new BorderLayout());
		swingAdd("Center", card);
		swingAdd("South", btn_std);
		pack();

	setDefaultLocation();
	setVisible(true);
		parent = mframe; 
}




// ****************** layout4 ***********************************************

private void layout4(MuiWindow mframe, 
	MoiFrases frases, String label1, String label2, String label3, String label4) {
	
	if ((options&NEEDSOK)!=0) {
		btn_std = new MuiStdBtn(this, 0xa|((options&NEEDSOKNOAPP)==0 ? 1 : 0));
	} else {
		btn_std = new MuiStdBtn(this, 10);
	}

	box_src1 = new MuiBox1(frases, label1, pan_removable1 = pck_aoi1);
	box_src2 = new MuiBox1(frases, label2, pan_removable2 = pck_aoi2);
	box_src3 = new MuiBox1(frases, label3, pan_removable3 = pck_aoi3);

MuiCard card = new MuiCard();
card.addCard(frases, label1, box_src1);
card.addCard(frases, label2, box_src2);
card.addCard(frases, label3, box_src3);
card.addCard(frases, label4, 
	new MuiBox1(frases, label4, new MuiBox1("", pck_aoi4)));
	
		swingSetLayout(new BorderLayout());
		swingAdd("Center", card);
		swingAdd("South", btn_std);
		pack();

	setDefaultLocation();
	setVisible(true);
		parent = mframe; 
}



// *****************************************************************/
// Action Callbacks/
// *****************************************************************/


@Override
public void muiAction(Object source, Object data, Object obj) { 
	// A panel reporting with data null means its area changed. It is passed on at once only when
	// NEEDSOK is clear.
	if (source instanceof ImageAOIPickPanel
	&& data==null
	&& notifee!=null && (options&NEEDSOK)==0) { 
		ImageAOI is = makeAOICopy();
		if (is!=null) notifee.muiAction(this, is, null); 
	}

	// A two-element array whose first element is an ImageObj means a new image was chosen for one
	// slot. The second element only says whether to show a viewer. The slot is found by comparing
	// the source with each panel, and only slots held in a box_src can be rebuilt.
	if (source instanceof ImageAOIPickPanel &&
	    data instanceof Object[] && ((Object[])data).length==2 && //2 objects 
	    ((Object[])data)[0] instanceof ImageObj) {
	    ImageObj io = (ImageObj)((Object[])data)[0];
	    Object viewerFlag = ((Object[])data)[1]; //null or non-null
	
		// box_src1 is set only by layout2, layout3 and layout4, so a single-area dialog skips this
		// and reaches the ImageAOI1 branch below.
		if (box_src1!=null && source.equals(pck_aoi1)) {
	// ************************* Src1
		if (pck_aoi1!=null) {
			// The old panel is disposed and its container removed before setSrc1 overwrites
			// pck_aoi1. Doing it afterwards would lose the reference to the panel still on screen.
			pck_aoi1.dispose();
			box_src1.remove(pan_removable1);
			pck_aoi1 = null;
			pan_removable1 = null;
		}
		// These tests are not exclusive. If aoi is an instance of several of these types, each
		// matching setSrc1 builds a panel and the last one stays in pck_aoi1.
		if (aoi instanceof ImageAOISeqPair) {
			setSrc1((ImageAOISeqPair)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageXOIPair) {
			setSrc1((ImageXOIPair)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOIPair) {
			setSrc1((ImageAOIPair)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOITriplet) {
			setSrc1((ImageAOITriplet)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOIQuadruple) {
			setSrc1((ImageAOIQuadruple)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOISeq1Pair) {
			setSrc1((ImageAOISeq1Pair)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOI1SeqPair) {
			setSrc1((ImageAOI1SeqPair)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOI1SeqTriplet) {
			setSrc1((ImageAOI1SeqTriplet)aoi, io, viewerFlag!=null);
		}
		
		// invalidate then validate makes the box lay out the newly added panel.
		box_src1.add("Center", pan_removable1 = pck_aoi1);
		box_src1.invalidate();
		box_src1.validate();
		} else if (box_src2!=null && source.equals(pck_aoi2)) {
	// ************************* Src2
		if (pck_aoi2!=null) {
			pck_aoi2.dispose();
			box_src2.remove(pan_removable2);
			pck_aoi2 = null;
			pan_removable2 = null;
		}
		if (aoi instanceof ImageAOITriplet) {
			setSrc2((ImageAOITriplet)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOIQuadruple) {
			setSrc2((ImageAOIQuadruple)aoi, io, viewerFlag!=null);
		}
		if (aoi instanceof ImageAOI1SeqTriplet) {
			setSrc2((ImageAOI1SeqTriplet)aoi, io, viewerFlag!=null);
		}
		
		box_src2.add("Center", pan_removable2 = pck_aoi2);
		box_src2.invalidate();
		box_src2.validate();
		} else if (box_src3!=null && source.equals(pck_aoi3)) {
	// ************************* Src3
		if (pck_aoi3!=null) {
			pck_aoi3.dispose();
			box_src3.remove(pan_removable3);
			pck_aoi3 = null;
			pan_removable3 = null;
		}
		if (aoi instanceof ImageAOIQuadruple) {
			setSrc3((ImageAOIQuadruple)aoi, io, viewerFlag!=null);
		}
		
		box_src3.add("Center", pan_removable3 = pck_aoi3);
		box_src3.invalidate();
		box_src3.validate();
		} else if (aoi instanceof ImageAOI1) {
	// ********************************AOI1
			pck_aoi1.dispose();
			// The single layout adds pck_aoi1 to the dialog itself, not to a box, so the swap
			// removes and adds on the dialog.
			remove(pan_removable1);
			pan_removable1 = null;
			((ImageAOI1)aoi).io =  io;
			pck_aoi1 = new ImageAOIPickPanel(this, getASrcVorker(io, viewerFlag!=null), 
				(ImageAOI1)aoi, null, "", 
				DOBUFFER|SLCTIMAGE|(options&(LINKBUF|LINKSEQ)), 
					windcons);
			
			add("Center", pan_removable1 = pck_aoi1);
			invalidate(); validate();
		}
		// Every slot swap is reported at once unless NEEDSOK leaves reporting to the buttons. A
		// null from makeAOICopy means a rule failed, and nothing is sent.
		if (notifee!=null && (options&NEEDSOK)==0) { 
			ImageAOI is = makeAOICopy();
			if (is!=null) notifee.muiAction(this, is, null); 
		}
		// Returning here keeps the image-swap array from reaching the checks below.
		return;
	} 
	
	// An array whose second element is an ImageObj only finds and shows a vorker for that image.
	// No panel changes and the notifee is not told.
	if (source instanceof ImageAOIPickPanel &&
	    data instanceof Object[] && ((Object[])data).length==2 && //2 objects 
	    ((Object[])data)[1] instanceof ImageObj) {
			getASrcVorker(((ImageObj)((Object[])data)[1]), true);
			return;
	} 
	
	// Codes come from btn_std. Case 1 reports through the shared call after the switch and leaves
	// the dialog open. Any code not listed returns without reporting.
	if (source.equals(btn_std) && data instanceof Integer) {
		switch (((Integer)data).intValue()) {

		case 1:
			break;

		case 2:
	// ************************* Cancel: hand back the original AOI
			if (notifee!=null && originalAOI!=null) {
				// originalAOI is the copy made at construction. If the rules failed then, it is
				// null, and cancel closes without telling the notifee.
				notifee.muiAction(this, originalAOI, null);
			}
			dispose(); 
			// Returning skips the shared report below, so cancel never sends the current panel
			// state.
			return;

		// Reports the current areas, then closes the dialog.
		case 8:
			if (notifee!=null) { 
				ImageAOI is = makeAOICopy();
				if (is!=null) notifee.muiAction(this, is, null); 
			}
			dispose();
			return;

		default:
			return;
		}
		if (notifee!=null) { 
			ImageAOI is = makeAOICopy();
			if (is!=null) notifee.muiAction(this, is, null); 
		}
	}
}


/**
 * Rebuilds the result from the live panels; aoi only picks the branch. Returns null, after posting
 * an error, when a rule bit in imageaoirules is set and the picked areas break it. It also returns
 * null when aoi matches none of the types below. The first matching instanceof test wins, so
 * moving a test changes which getter serves a value that is an instance of several of these types.
 */
private ImageAOI makeAOICopy() {
	if (aoi instanceof ImageAOISeqPair) {
		ImageAOISeq aoi1 = pck_aoi1.getAOISeq();
		ImageAOISeq aoi2 = pck_aoi2.getAOISeq();
		
	if ((imageaoirules&1)!=0) {
		if (!aoi1.wind.isSameSize(aoi2.wind)) {
			// The error is posted and null returned, so callers send nothing and the dialog stays
			// open for another pick.
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		if (aoi1.cs.getSliceCount()!=aoi2.cs.getSliceCount()) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}
	if ((imageaoirules&4)!=0) {
		// Buffer count is bufend minus buffer plus one, both ends included: buffer 2 and bufend 5
		// give 4 buffers. This rule is checked only for sequence pairs.
		if (((aoi1.bufend)-(aoi1.buffer))+1!=((aoi2.bufend)-(aoi2.buffer))+1){
			ErrLog.postError(this, mesgSameZdim);
			return null;
		}
	} 

		return new ImageAOISeqPair(
			aoi1, aoi2, imageaoirules);
	} 
	if (aoi instanceof ImageROI1) {
		return pck_aoi1.getROI1();
	}
	if (aoi instanceof ImageAOISeqPG) {
		return pck_aoi1.getAOISeqPG();
	}
	if (aoi instanceof ImageAOISeq) {
		return pck_aoi1.getAOISeq();
	}
	if (aoi instanceof ImageAOI1PG) {
		return pck_aoi1.getAOI1PG();
	}
	if (aoi instanceof ImageAOI1) {
		try {
			return pck_aoi1.getAOI1();
		} catch (IllegalArgumentException throwaway) {
			return pck_aoi1.getROI1();
		}
	}
	if (aoi instanceof ImageXOIPair) {
		try {
			// The first panel is read with getAOI1PG and the second with getAOI1. If either throws
			// IllegalArgumentException, the pair is rebuilt from both panels as ROIs, and that
			// path checks no rules.
			ImageXOI1 aoi1 = pck_aoi1.getAOI1PG();
			ImageXOI1 aoi2 = pck_aoi2.getAOI1();

		if ((imageaoirules&1)!=0) {
			// Both sides are cast to ImageAOI1 here, so this check runs only on the AOI path of
			// the try.
			if (!((ImageAOI1)aoi1).wind.isSameSize(((ImageAOI1)aoi2).wind)) {
				ErrLog.postError(this, mesgSameSize);
				return null;
			}
		}
		if ((imageaoirules&2)!=0) {
			if (aoi1.cs.getSliceCount()!=aoi2.cs.getSliceCount()) {
				ErrLog.postError(this, mesgSamePixies);
				return null;
			}
		}

			return new ImageXOIPair(
				aoi1, aoi2, imageaoirules);
		} catch (IllegalArgumentException throwaway) {
			ImageROI1 roi1 = pck_aoi1.getROI1();
			ImageROI1 roi2 = pck_aoi2.getROI1();

			return new ImageXOIPair(
				roi1, roi2, imageaoirules);
		}
	}
	if (aoi instanceof ImageAOIPair) {
		ImageAOI1 aoi1 = pck_aoi1.getAOI1();
		ImageAOI1 aoi2 = pck_aoi2.getAOI1();

	if ((imageaoirules&1)!=0) {
		if (!aoi1.wind.isSameSize(aoi2.wind)) {
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		if (aoi1.cs.getSliceCount()!=aoi2.cs.getSliceCount()) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}
		return new ImageAOIPair(
			aoi1, aoi2, imageaoirules);
	}
	if (aoi instanceof ImageAOITriplet) {
		ImageAOI1 aoi1 = pck_aoi1.getAOI1();
		ImageAOI1 aoi2 = pck_aoi2.getAOI1();
		ImageAOI1 aoi3 = pck_aoi3.getAOI1();

	if ((imageaoirules&1)!=0) {
		// Every area is compared with the first one only; three areas give two comparisons.
		if (!aoi1.wind.isSameSize(aoi2.wind)
		|| !aoi1.wind.isSameSize(aoi3.wind)) {
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		if (aoi1.cs.getSliceCount()!=aoi2.cs.getSliceCount()
		|| aoi1.cs.getSliceCount()!=aoi3.cs.getSliceCount()) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}
		return new ImageAOITriplet(
			aoi1, aoi2, aoi3, imageaoirules);
	}
	if (aoi instanceof ImageAOIQuadruple) {
		ImageAOI1 aoi1 = pck_aoi1.getAOI1();
		ImageAOI1 aoi2 = pck_aoi2.getAOI1();
		ImageAOI1 aoi3 = pck_aoi3.getAOI1();
		ImageAOI1 aoi4 = pck_aoi4.getAOI1();

	if ((imageaoirules&1)!=0) {
		if (!aoi1.wind.isSameSize(aoi2.wind)
		|| !aoi1.wind.isSameSize(aoi3.wind)
		|| !aoi1.wind.isSameSize(aoi4.wind)) {
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		if (aoi1.cs.getSliceCount()!=aoi2.cs.getSliceCount()
		|| aoi1.cs.getSliceCount()!=aoi3.cs.getSliceCount()
		|| aoi1.cs.getSliceCount()!=aoi4.cs.getSliceCount()) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}
		return new ImageAOIQuadruple(
			aoi1, aoi2, aoi3, aoi4, imageaoirules);
	}
	if (aoi instanceof ImageAOISeq1Pair) {
		ImageAOISeq aoi1 = pck_aoi1.getAOISeq();
		ImageAOI1 aoi2 = pck_aoi2.getAOI1();
		
	if ((imageaoirules&1)!=0) {
		if (!aoi1.wind.isSameSize(aoi2.wind)) {
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		// Here the pixie rule compares MathX.ilog2e of each slice map, not the slice counts used
		// by the other shapes.
		if (MathX.ilog2e(aoi1.cs.getSliceMap())
		!=MathX.ilog2e(aoi2.cs.getSliceMap())) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}

		return new ImageAOISeq1Pair(
			aoi1, aoi2, imageaoirules);
	}
	if (aoi instanceof ImageAOI1SeqPair) {
		// For this shape the sequence is in the second panel and the single AOI in the first, so
		// the local names run opposite to the panels. The result is built as (single, sequence).
		ImageAOISeq aoi1 = pck_aoi2.getAOISeq();
		ImageAOI1 aoi2 = pck_aoi1.getAOI1();
		
	if ((imageaoirules&1)!=0) {
		if (!aoi2.wind.isSameSize(aoi1.wind)) {
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		if (MathX.ilog2e(aoi2.cs.getSliceMap())
		!=MathX.ilog2e(aoi1.cs.getSliceMap())) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}

		return new ImageAOI1SeqPair(
			aoi2, aoi1, imageaoirules);
	}
	if (aoi instanceof ImageAOI1SeqTriplet) {
		// The sequence is the third (destination) panel and the two single AOIs are panels one and
		// two. The result keeps panel order: first, second, sequence.
		ImageAOISeq aoi1 = pck_aoi3.getAOISeq();
		ImageAOI1 aoi2 = pck_aoi1.getAOI1();
		ImageAOI1 aoi3 = pck_aoi2.getAOI1();
		
	if ((imageaoirules&1)!=0) {
		if (!aoi2.wind.isSameSize(aoi3.wind)
		|| !aoi2.wind.isSameSize(aoi1.wind)) {
			ErrLog.postError(this, mesgSameSize);
			return null;
		}
	}
	if ((imageaoirules&2)!=0) {
		if (aoi2.cs.getSliceCount()!=aoi3.cs.getSliceCount()
		|| aoi2.cs.getSliceCount()!=aoi1.cs.getSliceCount()) {
			ErrLog.postError(this, mesgSamePixies);
			return null;
		}
	}

		return new ImageAOI1SeqTriplet(
			aoi2, aoi3, aoi1, imageaoirules);
	}
	// Reached only when aoi is none of the types above; callers then report nothing.
	return null;
}



// *****************************************************************/
// Dispose()
// *****************************************************************/


@Override
public void dispose() {
	// The watcher is removed first, so image events arriving during teardown do not call dispose
	// again.
	if (imagevorker!=null && imagevorker.getImageObj()!=null) {
		imagevorker.getImageObj().removeVatcher(this);
	}
	// Any slot may be null here. pck_aoi3 exists only for three- and four-area dialogs, pck_aoi4
	// only for four, and a slot is null for a moment during a swap.
	if (pck_aoi1!=null) pck_aoi1.dispose();
	if (pck_aoi2!=null) pck_aoi2.dispose();
	if (pck_aoi3!=null) pck_aoi3.dispose();
	if (pck_aoi4!=null) pck_aoi4.dispose();
	// With NOTIFYCLOSE the notifee hears of the close after any AOI already sent, such as the
	// original AOI on cancel.
	if (notifee!=null && (options&NOTIFYCLOSE)!=0) {
		notifee.muiAction(this, new WindowEvent(this, WindowEvent.WINDOW_CLOSED), null);
	}
	super.dispose();
}

// *****************************************************************/
// vatting calls//
// *****************************************************************/


@Override
public void eventFromImageObj(ImageObj io, ImageObjEvent event, int phase) {

// Any of these three flag bits on the watched image closes the dialog; other events are ignored.
if ((event.flags&(0x100|0x800|0x40))!=0) {
	dispose();
	return;
}

}


@Override
public void eventFromImageViewer(ImageObj io, ImageVorker iw, 
	ImageObjEvent event, int phase) { 
//Ignore
}




} // ImageAOIPickDialog
