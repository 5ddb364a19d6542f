/*
 * Shows rotating usage hints in a dialog while the user sits idle, using a low-priority daemon
 * thread that polls timers and a custom AWT event that builds the dialog on the event dispatch
 * thread. The constructor loads 45 standard messages, each with a bitmask saying which licence and
 * on-screen viewer make it eligible, plus five context messages keyed to dialogs or panels
 * currently open. The thread waits popupDelay, then watches key and mouse traffic for noEditDelay,
 * and only posts a HintEvent if the user stayed idle and no setup or capture dialog is open.
 * getAMessage picks a random starting entry and records shown entries in a bitset. A "Show More
 * Hints" control or a property change stops the thread and closes any open dialog.
 */
import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.util.BitSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/** Display helpful hints */

class XCAPHint implements Runnable, MuiInputee, AWTEventListener, Observer {

    /**
     * Worker thread created and started by the constructor; cancelHints joins it, so it must exist
     * before any cancel path runs.
     */
    protected volatile Thread thrd;
    /**
     * Stop flag polled by the worker after every sleep; volatile because the event thread sets it
     * while the worker reads it.
     */
    protected volatile boolean thrdflag = false;

    /**
     * The "Show More Hints" control placed at the bottom of each non-demo hint dialog; any action
     * from it ends hints for good.
     */
    protected MuiOnInput on_show;

    /**
     * Hint dialog currently on screen, or null. The worker polls faster and starts the display
     * timeout while it is non-null. HintEvent refuses to open a second dialog while it is set.
     */
    protected MuiDialog dlg_hint = null;
    /**
     * Time in milliseconds when dlg_hint was shown, compared against displayPeriod to close it.
     */
    protected long dlg_time;
    /**
     * Base time for popupDelay. It is reset whenever a hint is posted, closed by timeout, or
     * blocked by focus or dialog checks, so each of these restarts the full wait.
     */
    protected long nextHintTime;

    protected Kpxlib pxlib;
    /**
     * Set from the event thread by eventDispatched during the idle check and read by the worker;
     * any key or mouse event makes the user count as busy.
     */
    protected boolean eventDispatchedFlag = false;
    /**
     * Milliseconds to wait from nextHintTime before trying to show a hint.
     */
    protected int popupDelay;
    /**
     * Seconds, not milliseconds; run multiplies by 1000 before comparing.
     */
    protected int displayPeriod;
    /**
     * When false, getAMessage skips entries already marked in bitset, so each hint appears at most
     * once per run.
     */
    protected boolean duplicateDisplay;
    /**
     * Milliseconds of unbroken user inactivity required before a hint is posted.
     */
    protected int noEditDelay;

    final int NSTDMESG = 45; // number of standard messages
    final int NSPECMESG = 5; // number of special messages
    /**
     * One bit per message index, 0 to 49. Standard messages use 0 to 44 and special messages 45 to
     * 49, which getSpecialMessage sees as cases 0 to 4.
     */
    protected BitSet bitset = new BitSet(NSTDMESG + NSPECMESG);

    protected Frase[] stdmesgs = new Frase[NSTDMESG]; // standard messages
    /**
     * Eligibility bitmask for each entry of stdmesgs at the same index, built from the VIEWER,
     * LITE, VIEWER_IMAGE, LITE_IMAGE and LITE_PIXCI bits below.
     */
    protected int[] stdflags = new int[NSTDMESG]; // display control

    /**
     * Context messages returned by getSpecialMessage; the ones containing {0} are filled with the
     * camera submodel name before display.
     */
    protected Frase mesgWB; // specific messages
    protected Frase mesgAGC;
    protected Frase mesgShrink;
    protected Frase mesgWinBuffers;
    protected Frase mesgLinuxBuffers;
    protected Frase mesgCameraRS232;

    /**
     * When true, the constructor shortens popupDelay and noEditDelay for quick testing.
     */
    protected boolean testmode = false;

    /**
     * Single-bit flags for stdflags. VIEWER and LITE need only the matching licence, while the
     * *_IMAGE and LITE_PIXCI flags also need a viewer class to be on screen.
     */
    protected int VIEWER = 1; // display features for
    protected int LITE = 2;

    protected int VIEWER_IMAGE = 16;
    protected int LITE_IMAGE = 32;
    protected int LITE_PIXCI = 64;


    /**
     * Constructor.
     * Create object.
     */

    public XCAPHint(Kpxlib pxlib) {
	// Board names are read into the message text once, here, so later changes to pxlib do not
	// change the stored hints.
	this.pxlib = pxlib;

	// Loads the message texts against this class, presumably for lookup or translation of each
	// phrase.
	MoiFrases frases = new MoiFrases(getClass());

	// standard messages
	int nmesg = 0;
	// Every standard entry follows the same pattern: store the text at nmesg, store its flags,
	// then increment. Exactly 45 entries fill the arrays, and a 46th would throw
	// ArrayIndexOutOfBoundsException.
	stdmesgs[nmesg] = frases.ftext(
	    "The XCAP-Std and XCAP-Plus versions include the complete "+
	    "XCAP Reference Manual in HTML for ease of interactive "+
	    "browsing, under Help!  The XCAP-Viewer, XCAP-Lite, and "+
	    "XCAP-Ltd versions include the same, full, HTML manual - "+
	    "giving the reader complete details and specifications of "+
	    "the fully featured version!"
	    );
	// VIEWER_IMAGE|LITE makes this eligible in a lite licence with no further condition, or in
	// demo mode only while an ImageViewer1 is on screen.
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Exporting images with 10 or 12 bits per pixel?  "+
	    "Many other imaging programs only support 8 and 16 bit "+
	    "depths; XCAP allows saving the image as either 8 or 16 "+
	    "bits per pixel in TIFF format, without degrading the "+
	    "captured image which remains in the frame buffer!"
	    );
	// Eligible only while a viewer is shown: ImageViewer1 in demo or lite mode, or
	// PIXCIImageViewer in lite mode.
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "The XCAP-Std and XCAP-Plus versions provide image sharpening - "+
	    "image details are crisper, even when printed on low resolution "+
	    "printers!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "The XCAP-Std and XCAP-Plus versions allow recording and "+
	    "replaying scripts - often used sequences of operations "+
	    "can be stored as a macro and reused!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "The XCAP-Std and XCAP-Plus versions allow creating your "+
	    "own tool bar - using your graphics, your helpful hints, "+
	    "and with your functionality, via a script, assigned to "+
	    "each icon!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to write your own applications around the "+
	    pxlib.getBoardNameAndNoun()+
	    "?  " +
	    "The XCLIB libraries "+
	    "allow access to the "+
	    pxlib.getBoardNameAndNoun()+
	    " from "+
	    "'C' or C++.  As a Windows DLL, or a Linux .so, XCLIB "+
	    "can also be accessed from Visual Basic, VB.NET, C#, "+
	    "Delphi, LabView, MatLab, Python and many other program "+
	    "environments!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions allow adding "+
	    "annotation to an image - adjustable text size, typeface, "+
	    "color, and angle are all available!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to add graphics to an image?  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions provide "+
	    "standard geometric shapes, arrows, bezier curves, as "+
	    "well as reticles (Cartesian and Polar), rulers, and "+
	    "protractors!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to export a graph to another application?  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions allow saving the"+
	    " graph in image file format, or saving "+
	    "the data from which the graph is constructed "+
	    "to either a text format file or to the host "+
	    "system's clipboard!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Wish that a 'slider' control allowed for finer positioning?"+
	    "  Most sliders offer a zoom feature, accessible by right "+
	    "clicking on the slider!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need a lower noise image of a stationary target?  "+
	    "The XCAP-Std and XCAP-Plus versions allow "+
	    "capturing a sequence of images, then averaging corresponding "+
	    "pixels across the sequence.  Noise is reduced and image "+
	    "quality improved with no loss of sharpness!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Using sequence capture for motion analysis?  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions provide "+
	    "'thumbnails' of all images, allowing quick image "+
	    "comparisons and selection of an image for display in "+
	    "the image viewer!  The thumbnails can also be also with "+
	    "the 'Set AOI' features, allowing selection of an image, "+
	    "or group of images, for saving or processing by clicking "+
	    "on their thumbnails!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to view, analyze, annotate, or process images "+
	    "without a "+
	    pxlib.getBoardNameAndNoun()+
	    "?  "+
	    "The XCAP-Std and XCAP-Plus versions allow doing all of "+
	    "these things - loading images, image sequences, even "+
	    "images of different resolutions, color spaces, or "+
	    "bit depths!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Using image sequences?  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions allow loading "+
	    "and saving an entire sequence of images, in one operation, "+
	    "from, or to, a sequence of numerically indexed file names!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to save the graphics display (i.e. HDMI, S/VGA) screen?  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions allow printing "+
	    "the screen, or saving the screen graphics as an image "+
	    "file - the saved graphics can even be loaded back into XCAP, "+
	    "as an image, for annotation, cropping, and re-saving!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to save numeric results?  "+
	    "In addition to saving or printing screen graphics, "+
	    "The XCAP-Std and XCAP-Plus versions also allow "+
	    "most numeric or text 'fields' as displayed "+
	    "on the graphics display (i.e. HDMI, S/VGA) to be saved "+
	    "in a text file, "+
	    "ready to pop into your favorite spreadsheet!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to improve captured images with low levels of illumination?"+
	    "  "+
	    "The XCAP-Std and XCAP-Plus versions allow "+
	    "capturing a sequence of images, then integrating corresponding "+
	    "pixels across the sequence.  For images of stationary "+
	    "targets, image quality is improved at no loss of sharpness!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to interconnect an analysis feature that finds values or "+
	    "coordinates with a graphics feature that can use the value or "+
	    "coordinate?  "+
	    "The XCAP-Std and XCAP-Plus versions allow "+
	    "interconnecting features through the Black Board.  "+
	    "For example, connecting the "+
	    "center of mass feature to the graphics text feature allows "+
	    "the computed center of mass to be displayed as text over "+
	    "the image, automatically updated as the image changes!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Prefer a scrollbar rather than a numeric control?  "+
	    "Most numeric controls, such as for exposure period or "+
	    "frame buffer selection, can be "+
	    "right clicked and the 'Scrollpad' selected.  The "+
	    "'Scrollpad' overlays the numeric, and provides scrollbar "+
	    "style control!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Prefer larger or smaller 'steps' from the up/down buttons "+
	    "on a favorite numeric control?  "+
	    "Most numeric controls can be "+
	    "right clicked and the 'Set Inc/Dec' selected, allowing "+
	    "adjustment of the 'step' size!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need more room to view or edit a text or numeric control?  "+
	    "Right click the control and select 'Big Field', "+
	    "providing a full screen width alternative!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to enter a numeric value derived from an expression?  "+
	    "Instead of reaching for a calculator, "+
	    "simply right click the numeric control and select 'Expression'!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Selecting a graphics color?  "+
	    "Instead of typing an RGB value, "+
	    "click the color 'swatch' to pop up a color browser!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Have all of these hints memorized?  "+
	    "In the XCAP-Ltd, XCAP-Std, and XCAP-Plus versions use "+
	    "Utility, Program Setup, Start/End, Show Hints "+
	    "to disable the appearance of these hints!"
	    );
	// Flags of 0 match none of the tests in getAMessage, so this entry is never returned from
	// there.
	stdflags[nmesg] = 0; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you rather skip initial message pop-up windows, if any?  "+
	    "(Such as advisories about graphics display system (i.e. HDMI,"+
	    " S/VGA) color "+
	    "settings or other conditions which appear only when they "+
	    "apply).  Use Utility, Program Setup, Start/End, "+
	    "Initial Messages to disable the appearance of these pop-up "+
	    "windows!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;


	stdmesgs[nmesg] = frases.ftext(
	    "Would you like a script to run automatically?  "+
	    "Enter the script's path name in Utility, Program Setup, "+
	    "Start/End, Startup Script "+
	    "and it will run each time XCAP starts!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Have an RS-232 controlled camera or other device for which "+
	    "XCAP doesn't have an explicit control panel?  "+
	    "Unlike the Windows "+
	    " HyperTerminal application, XCAP's Utility, RS-232 Control "+
	    "is specifically designed for controlling RS-232 devices, "+
	    "providing re-sending of a command, sending byte values, "+
	    "and displaying byte results!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like the "+
	    pxlib.getBoardNameAndNoun()+
	    " to open (or not open) "+
	    "automatically?  "+
	    "Selecting (or unselecting) the Utility, "+
	    "Program Setup, Start/End, "+
	    "Open "+
	    pxlib.getBoardName()+
	    " on Startup "+
	    "will (not) automatically open the "+
	    pxlib.getBoardNameAndNoun()+
	    " each time XCAP starts!"
	    );
	// LITE_PIXCI alone makes this show only in lite mode while a PIXCIImageViewer is on screen.
	stdflags[nmesg] = LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like animated graphics to highlight your imagery?  "+
	    "The XCAP-Std and XCAP-Plus versions allow "+
	    "using timer cells of the Black Board to "+
	    "periodically change a graphic's position, angle, or color!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like to use the "+
	    pxlib.getBoardNameAndNoun()+
	    " from 3rd party applications?  "+
	    "Under Windows, the "+
	    pxlib.getBoardName()+
	    " TWAIN drivers allow any TWAIN compliant application "+
	    "to acquire images from the "+
	    pxlib.getBoardNameAndNoun()+
	    "!  "+
	    "Under Windows 10 and later, the "+
	    pxlib.getBoardName()+
	    " Frame Server / Direct Show drivers allow "+
	    "any Direct Show compliant application "+
	    "to acquire images or video from the "+
	    pxlib.getBoardNameAndNoun()+
	    "!  "+
	    "Under Linux, the Video for Linux (V4L2) drivers allow any V4L2"+
	    " compliant "+
	    "application "+
	    "to acquire images or video from the "+
	    pxlib.getBoardNameAndNoun()+
	    "!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like to see full screen imagery or video?  "+
	    "The Windows versions of "+
	    "XCAP-Ltd, XCAP-Std, and XCAP-Plus versions allow displaying "+
	    "images with little or no window 'frame' to crowd the view!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to E-Mail an image?  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions provide "+
	    "the added convenience of directly e-mail'ing an image "+
	    "from within XCAP!  Combined with the Black Board, "+
	    "these features can also be used to "+
	    "capture and e-mail an image periodically - "+
	    "from one image every few seconds to one "+
	    "image per day, week, or year!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like to run XCAP with a smaller 'footprint' "+
	    "on the graphics display screen (i.e. HDMI, S/VGA)?"+
	    "  And start "+
	    "imaging with fewer mouse clicks?  "+
	    "Under Utility, Program Setup, Start/End you can enable "+
	    "the automatic opening of the "+
	    pxlib.getBoardNameAndNoun()+
	    " "+
	    "as well as hiding of the Main Window!  "+
	    "Under Start/End you can also select whether the "+
	    "Shortcuts and Capture & Adjust windows are to be "+
	    "automatically shown!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you prefer the Shortcuts and Capture & Adjust windows "+
	    "to be attached to the Image View window, so that all can "+
	    "be moved as a single unit?  Or, would you prefer the "+
	    "Shortcuts and Capture & Adjust windows to be detached?  "+
	    "Either can be selected under View, Display, Windows!"
	    );
	stdflags[nmesg] = LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Are you an O.E.M. interested in special versions "+
	    "of XCAP-Viewer, XCAP-Lite, XCAP-Ltd, XCAP-Std, or XCAP-Plus?  "+
	    "Northwind Imaging Co. can customize XCAP, with private labeling, "+
	    "changing the look-and-feel, or adding special features!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Are you operating the graphics display (i.e. HDMI, S/VGA) "+
	    "at 1280x1024 or higher resolution "+
	    "for the sake of displaying "+
	    "high-resolution imagery or video, but then have trouble "+
	    "reading XCAP's text, messages, and parameters?  "+
	    "Use Utility, Window Style to increase the size "+
	    "of XCAP's text!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like to learn more about the hundreds of cameras "+
	    "supported by XCAP?  "+
	    "Use "+
	    pxlib.getBoardName()+
	    ", "+
	    pxlib.getBoardName()+
	    " Camera Info for a table of "+
	    "currently supported cameras and their characteristics!  "+
	    "Click under the Adjust Dialog table heading "+
	    "to see the camera specific controls provided by XCAP!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need a quick display of the various connections to the "+
	    pxlib.getBoardNameAndNoun()+
	    "?  "+
	    "Use "+
	    pxlib.getBoardName()+
	    ", "+
	    pxlib.getBoardName()+
	    " Connections "+
	    "for a short synopsis, "+
	    "or see the "+
	    pxlib.getBoardName()+
	    " compact disk (CD) for the full manual!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like to save, or process, a selected portion "+
	    "of an image sequence?  "+
	    "The 'Set AOI' button allows selecting an image, or "+
	    "group of images, for saving or processing, as well as "+
	    "the area of the image to be saved or processed!  "+
	    "The 'Set AOI' can be used with "+
	    "the 'thumbnails', allowing selection of an image, or "+
	    "group of images, by clicking on their thumbnails!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Prefer larger numeric increments and decrements?  "+
	    "The increment/decrement buttons next to most numeric "+
	    "controls provide variable increments!  "+
	    "Clicking within the shaded portion farther from, or "+
	    "closer to, the opposite button yields larger, or "+
	    "smaller, increment values!  "+
	    "Holding the click causes auto-repeat of the increment "+
	    "or decrement; the rate increases for clicks closer to "+
	    "the unshaded portion of the button!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Are you saving an image sequence composed of thousands "+
	    "of individual "+
	    "files?  "+
	    "Perhaps more files than allowed by the operating system "+
	    "in a single "+
	    "directory (folder)?  "+
	    "The XCAP supports multiple-directory file sequence "+
	    "patterns, for example  \"/data??/file????.tif\"  allows 10000 "+
	    "images to be "+
	    "stored in each of 100 directories (folders)!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need a high-resolution or high frame rate WebCam?  "+
	    "XCAP-Ltd, XCAP-Std, and XCAP-Plus allow streaming video "+
	    "to the internet from any supported "+
	    "camera and imaging card, as fast as allowed by the "+
	    "computer's network connection!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Is the image upside-down, mirrored left to right, or "+
	    "rotated by 90 degrees?  "+
	    "Correct the displayed image under View, Flip & Mirror!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Need to enlarge the displayed image?  "+
	    "The View, Zoom, Pan, Scroll allows displaying an "+
	    "enlarged image, "+
	    "along with panning and scrolling the display over the image!"+
	    "  "+
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions "+
	    "also provide Examine, Pixel Magnifier for 'spot' magnification!"
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	stdmesgs[nmesg] = frases.ftext(
	    "Would you like to reduce the file size of saved images? "+
	    "For scientific "+
	    "and engineering applications, XCAP offers TIFF format "+
	    "with optional "+
	    "lossless compression; restored images are bit identical.  "+
	    "For casual "+
	    "viewing of images, XCAP also offers JPEG format with "+
	    "'lossy' "+
	    "compression; the reloaded image looks identical to the original"+
	    ", but "+
	    "it isn't bit for bit identical.  Either type of compression "+
	    "requires more CPU overhead; XCAP-Std allows using multiple "+
	    "CPU (or multiple cores) for quicker saving of compressed images."
	    );
	stdflags[nmesg] = VIEWER_IMAGE|LITE_PIXCI|LITE_IMAGE; nmesg++;

	// messages which have form such as: abc {0} def
	mesgWB = frases.ftext(
	    "The XCAP supports white balancing of the {0} camera to the "+
	    "current light source, yielding a more accurate color rendition!"
	    );

	// Mixes a {0} placeholder, filled at display time, with the board name, fixed at construction.
	mesgCameraRS232 = frases.ftext(
	    "The XCAP includes built-in control of the {0} camera via "+
	    "RS-232 or Camera Link.  "+
	    "Using these controls, "+
	    "rather than the camera manufacturer's controls, "+
	    "lets XCAP monitor the camera's "+
	    "mode and automatically adjust the "+
	    pxlib.getBoardNameAndNoun()+
	    " as needed to match!"
	    );
    
	mesgAGC = frases.ftext(
	    "The XCAP-Ltd, XCAP-Std, and XCAP-Plus versions provide automatic "+
	    "gain or exposure control "+
	    "(AGC/AEC) of the {0} camera, adjusting the camera's gain or "+
	    "exposure via its control interface so "+
	    "as to maintain nearly constant image brightness!"
	    );
       
	mesgShrink = frases.ftext(
	    "The Triggered Capture, Sequence Capture, Video to Disk, "+
	    "and other selected windows are designed to be shrinkable.  "+
	    "After the timing, parameters, and other options have been set, "+
	    "the dialog can be resized leaving only the Run, Cancel, Stop, "+
	    "and similar buttons to activate the desired operation!"
	    );

	// The Windows and Linux variants differ only in the platform word; getSpecialMessage picks one
	// of them from the running platform.
	mesgWinBuffers = frases.ftext(
	    "Need more frame buffers for the "+
	    pxlib.getBoardNameAndNoun()+
	    "?  "+
	    "Simply tell the Driver Assistant, under "+
	    pxlib.getBoardName()+
	    ", "+
	    pxlib.getBoardName()+
	    " Open/Close, "+
	    "how much frame buffer memory you would like, and it will "+
	    "modify the appropriate Windows configuration file(s) "+
	    "for you!"
	    );

	mesgLinuxBuffers = frases.ftext(
	    "Need more frame buffers for the "+
	    pxlib.getBoardNameAndNoun()+
	    "?  "+
	    "Simply tell the Driver Assistant, under "+
	    pxlib.getBoardName()+
	    ", "+
	    pxlib.getBoardName()+
	    " Open/Close, "+
	    "how much frame buffer memory you would like, and it will "+
	    "modify the appropriate Linux configuration file(s) "+
	    "for you!"
	    );

	// Created once and reused; showNewHint adds this same control to each non-demo dialog.
	on_show = new MuiOnInput(this, new RefIntVar(1), 1, 1,
	    frases, "Show More Hints", true, true, 48);


	// Example: outside demo mode, a lite licence gives noEditDelay 3 * 5000 = 15000 ms, and any
	// other licence gives 4 * 5000 = 20000 ms. Demo mode waits 2 minutes between hints instead of
	// 5 and allows repeats.
	if (XXAP.isDemoVersion()) {
	    popupDelay = 120000; // ms between new dialog poping up
	    displayPeriod = 600; // time dialog stays up
	    duplicateDisplay = true; // allow showing same message again
	    noEditDelay = 10000; // time for no editing
	} else {
	    popupDelay = 300000; // ms between new dialog poping up
	    displayPeriod = 600; // time dialog stays up
	    duplicateDisplay = false; // avoid showing same message again
	    noEditDelay = (XxapIpr.isLiteMode(false) ? 3 : 4 ) * 5000;
	}

	// Applied after the licence settings so the test values override them; displayPeriod is kept.
	if (testmode) { // for testing
	    popupDelay = 5000; // ms between new dialog poping up
	    duplicateDisplay = false; // avoid showing same message again
	    noEditDelay = 2500; // time for no editing
	}

	// The thread starts before every field it reads has been set from the constructor, but its
	// first sleep of at least one second gives the constructor time to finish.
	thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
	    MuiSystem.theThreadNamePrefix+"-XCAPHints");

	// As a daemon, the worker does not keep the JVM running once the application threads have
	// ended.
	thrd.setDaemon(true);
	thrd.start();

	// Observe changes to properties
	XXAP.addPropObserver(this);
    }

    /**
     * Handle user actions.
     */

    public void muiAction(Object source, Object object1, Object object2) {
	// A callback from the current hint dialog means it is finishing. Clearing the reference lets
	// the worker return to 5-second polling and allows the next HintEvent. nextHintTime is not
	// reset here, so the next wait is measured from when this hint was posted.
	if (source == dlg_hint) {
	    dlg_hint = null;
	    return;
	}

	// Check for "Show More Hints"
	if (source.equals(on_show)) {
	    // Cancel hints entirely
	    cancelHints();
	    // cancelHints stops the worker for good; nothing shown here restarts it.
	    return;
	}
    }

    /**
     * Cancel hints entirely.
     */

    private void cancelHints() {
	// Kill timer
	try {
	    // Set the flag before interrupting so the worker, woken from sleep, sees it at the loop
	    // test and exits.
	    thrdflag = true;
	    // Interrupting cuts short the worker's current 1000, 2500 or 5000 ms sleep, so join does
	    // not wait that long.
	    thrd.interrupt();
	    // Waits until the worker has returned, so the thread creates no new HintEvent after this
	    // point. An interrupt of the calling thread during the wait is swallowed.
	    thrd.join();
	} catch (InterruptedException e) {
	}

	// Bring down dialog
	MuiDialog dlg_hint = this.dlg_hint;
	// Reads the field into a local first so the null test and dispose use the same dialog even if
	// another thread clears the field between them.
	if (dlg_hint != null) dlg_hint.dispose();
    }

    /**
     * Main body of thread.
     * Show messages whenever busy waiting.
     */

    public void run() {
	// Minimum priority keeps the polling loop from competing with the user interface.
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	// Starting from now means the first hint comes no sooner than popupDelay plus noEditDelay
	// after the thread starts.
	nextHintTime = System.currentTimeMillis();

 hintLoop:
	while (!thrdflag) {
	    // InterruptedException from any sleep is caught at the end of this body, so an interrupt
	    // just restarts the loop, which then exits if thrdflag is set.
	    try {

		// Sleep some
		if (dlg_hint != null) {
		    // With a dialog up, polling every second lets the display timeout close it close to
		    // its deadline.
		    Thread.sleep(1000); // check frequently
		} else {
		    Thread.sleep(5000); //   check less frequently
		}

		// Re-checked right after waking so a cancel during the sleep ends the thread without
		// touching the dialog.
		if (thrdflag) return;
		
		// Check for dialog display too long
		if (dlg_hint != null) {
		    // Local copy for the same reason as in cancelHints: the event thread can clear the
		    // field at any time.
		    MuiDialog dlg_hint = this.dlg_hint;
		    // displayPeriod is in seconds, so 600 closes the dialog at the first poll that comes at
		    // least ten minutes after it appeared.
		    if (System.currentTimeMillis() - dlg_time >= displayPeriod * 1000L
			&& dlg_hint != null) {
			dlg_hint.dispose();
			this.dlg_hint = null;
			// A timed-out dialog starts a fresh popupDelay wait, so the next hint comes at least
			// that long after this one closed.
			nextHintTime = System.currentTimeMillis();
		    }
		    // While a dialog is shown, no new hint is considered; the loop only keeps checking the
		    // timeout.
		    continue; // and recycle
		}

		// See if time for new dialog
		long now = System.currentTimeMillis();
		// Example: outside demo mode with popupDelay 300000, a hint is considered only once at
		// least 5 minutes have passed since nextHintTime, checked every 5 seconds.
		if (now - nextHintTime < popupDelay) { // if not time
		    continue;
		}

		// See if any being edited
		//    and before that, install listener for key and mouse events
		try {
		    // Cleared before the listener is added, so only events from this idle window count.
		    eventDispatchedFlag = false;
		    // Listens globally for key presses, mouse clicks and mouse movement; any of them marks
		    // the user as active through eventDispatched.
		    Toolkit.getDefaultToolkit().addAWTEventListener(this,
			AWTEvent.KEY_EVENT_MASK |
			AWTEvent.MOUSE_EVENT_MASK |
			AWTEvent.MOUSE_MOTION_EVENT_MASK );
		    // Example: with noEditDelay 20000 and 2500 ms sleeps, the user must stay idle for
		    // about eight checks in a row.
		    long deadline = System.currentTimeMillis() + noEditDelay;
		    for (  ;
			   System.currentTimeMillis() < deadline; 
			   ) {
			if (thrdflag) return;
			if (XXAP.isShutDown()) return; // shutting down
			Thread.sleep(2500);
			// Jumping to hintLoop leaves nextHintTime unchanged, so after the usual 5-second sleep
			// the popupDelay test passes again and the idle check is retried at once rather than
			// after a full new delay.
			if (isAnyBeingEdited()) continue hintLoop;  // user busy, start over
			if (eventDispatchedFlag) continue hintLoop; // user busy, start over
		    }
		} finally {
		    // Always removes the listener, whether the idle window finished, the user was busy, or
		    // the thread is stopping, so it never outlives a single check.
		    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		}

		// check again for shutting down
		if (thrdflag) return;
		if (XXAP.isShutDown()) return; // shutting down

		// check if main frame lost focus.
		// if so, prevent dialog from popping up until it regains focus
		try {
		    // These blocks reset nextHintTime, so a hidden, minimised or frozen main window, an
		    // active text edit, or no focused component within the application restarts the whole
		    // popupDelay wait. If WinPeer throws, the remaining checks in this block are skipped
		    // and the loop goes on to the next tests.
		    if (!XXAP.theMainFrame.isShowing()
		     || isAnyBeingEdited()
		     || MuiAWT.isDisplayFrozen()
		     || WinPeer.IsIconic(XXAP.theMainFrame.gethWnd())
		     || MuiFrame.findFocusOwner() == null) {
			nextHintTime = System.currentTimeMillis();
			continue;
		    }
		} catch (WinPeerException e) {}

		// check if Video Sequence Capture being used
		if (isVideoSequenceCaptureInUse()) {
		    nextHintTime = System.currentTimeMillis();
		    continue;
		}

		// check if video setup being used
		if (isSetupInUse()) {
		    nextHintTime = System.currentTimeMillis();
		    continue;
		}

		// queue event to show new message
		EventQueue eventQueue = Toolkit.getDefaultToolkit()
			.getSystemEventQueue();
		// Posts only if no HintEvent is already waiting on the queue, so a busy event thread
		// cannot pile up several hint requests.
		if (eventQueue.peekEvent(HintEvent.EVENT_ID) == null) {
		    // Showing the dialog is handed to the event dispatch thread, which runs
		    // HintEvent.dispatch because it implements ActiveEvent.
		    eventQueue.postEvent(new HintEvent(this));
		}

		// reset time for next message
		nextHintTime = System.currentTimeMillis();

	    } catch (InterruptedException e) {
	    }
	}
    }

    /**
     * Hint Event.
     * Show the next (helpful) hint.
     */

    class HintEvent extends AWTEvent implements ActiveEvent {

	/**
	 * The owning hint object is the event source; the id marks the event so run can find one still
	 * waiting with peekEvent.
	 */
	public HintEvent(XCAPHint hint) {
	    super(hint, EVENT_ID);
	}

	/**
	 * Dispatch event.
	 */

	public void dispatch() {
	    // Repeats the thread's checks on the event thread, because the user may have started
	    // editing, opened a dialog, or cancelled hints between posting and dispatch. If WinPeer
	    // throws, the check ends early and the hint is still shown.
	    try {
		// Check if dialog already up (if yes, do nothing)
		if (dlg_hint != null
		    || thrdflag
		    || isAnyBeingEdited()
		    || MuiAWT.isDisplayFrozen()
		    || !XXAP.theMainFrame.isShowing()
		    || WinPeer.IsIconic(XXAP.theMainFrame.gethWnd())
		    || XXAP.isShutDown()
		    || MuiFrame.findFocusOwner() == null) {
		    return;
		}
	    } catch (WinPeerException e) {}

	    // Show next Hint
	    showNewHint();
	}

	/** Event ID */
	public static final int EVENT_ID = AWTEvent.RESERVED_ID_MAX + 2;
    }

    /**
     * Show a new hint.
     * Display message in dialog.
     */

    private void showNewHint() {

	// Get a message
	Frase message = getAMessage();
	// No eligible message means the call returns quietly, leaving dlg_hint null, so the thread
	// will try again after the next popupDelay.
	if (message == null) return;

	// Break up into multiple strings for display
	Frase[] messages = Frase.roff(
	    MuiStyle.largeLabelFont(), 
	    MuiAWT.getScreenWorkWidth()/2,
	    message
	);

	// Show message
	MoiFrases frases = new MoiFrases(getClass());
	// Two dialog styles: demo mode uses a message dialog with the wrapped lines, while other modes
	// build a panel that includes the "Show More Hints" control.
	MuiDialog dlg1;
	// The demo path passes the wrapped lines straight to MuiMesgDialog and never adds on_show, so
	// demo users cannot switch hints off from the dialog.
	if (XXAP.isDemoVersion()) {
	    dlg1 = new MuiMesgDialog(
		XXAP.theMainFrame, this, 
		false,
		1024,
		new Frase(
		    XXAP.getSoftN()+" "+frases.title("Hint")
		),
		XXAP.getSoftN()+" "+"Hint",
		messages,
		MuiStyle.largeLabelFont()
 	    );
	} else {
	    // Build panel into which put it
	    MuiBoxN box1 = new MuiBoxN("", new GridLayout(0, 1));
	    // GridLayout(0, 1) gives one column with as many rows as labels, one row per wrapped line
	    // plus the blank first and last rows.
	    box1.setFont(MuiStyle.largeLabelFont());
	    box1.add(new Label("")); // gap
	    for (int i = 0; i < messages.length; i++) {
		box1.add(new Label(messages[i].string(), Label.LEFT));
	    }
	    box1.add(new Label("")); // gap

	    dlg1 = new MuiDialog(
		 XXAP.theMainFrame, this, 
		 new Frase(XXAP.getSoftN()+" "+frases.title("Hint")), 
		 XXAP.getSoftN()+" "+"Hint", false, 100
	     );
	    // Keeps the opening of the hint dialog out of any script being recorded.
	    dlg1.setScriptRecording(false);
	    dlg1.swingSetLayout(new BorderLayout());
	    dlg1.swingAdd("North", box1);

	    dlg1.swingAdd("South",  on_show);

	    // Packing sizes the dialog to its content, whose width follows the wrapping width of half
	    // the screen work area.
	    dlg1.pack();
	    dlg1.setVisible(true);
	}

	// Timestamp and reference are set together so the worker sees a dialog and times it from now.
	// Both are set on the demo path too, where no setVisible call appears here.
	dlg_time = System.currentTimeMillis();
	dlg_hint = dlg1;

    }

    /**
     * Observe a Change.
     * Handle change in properties.
     */

    public void update(Observable observable, Object obj) {
	// Handle changes to config props
	if (!XXAP.getPropS("init.helphints", "").equals("1")) {
	    // Cancel hints entirely
	    cancelHints();
	}
    }
    
    /**
     * Get next message to show.
     * Return null if none to show.
     */

    private Frase getAMessage() {
	
	// Scan for next
	Random rand = new Random(); // determine random start point
	// Shift and mask make the value non-negative before the modulo. Example: nextInt 0x12345678
	// shifted by 12 gives 0x12345, masked to 0x2345 = 9029, and 9029 % 50 = 29 as the starting
	// index.
	int i = (((rand.nextInt() >>12) & 0xffff) % (NSTDMESG + NSPECMESG));
  // Walks at most 50 indexes from the random start, wrapping past 49 back to 0, so every index is
  // reachable as the first candidate.
  nexttry:
	for (int j = 0; j < (NSTDMESG + NSPECMESG); i++, j++) {

	    // Wrap index
	    if (i >= (NSTDMESG + NSPECMESG)) i =  0;

	    // Verify not shown already
	    if (duplicateDisplay == false) {
		// Already-shown indexes are skipped only when duplicates are disallowed; in demo mode the
		// same hint can come back.
		if (bitset.get(i)) continue nexttry;
	    }
	    
	    // Handle standard
	    if (i < NSTDMESG) { // standard messages

	    // Verify license applicable
	    int stdflag = stdflags[i];

	    // The tests run in order and the first match wins. A match marks the bit and returns, so
	    // each hint is shown at most once while duplicateDisplay is false.
	    if ((stdflag & VIEWER) != 0
		&& XXAP.isDemoVersion()) { // if demo version
		bitset.set(i);
		return stdmesgs[i];
	    }
	    if ((stdflag & LITE) != 0
		&& XxapIpr.isLiteMode(false)) { // if lite version
		bitset.set(i);
		return stdmesgs[i];
	    }
	    // Demo mode shows VIEWER_IMAGE entries only while a window or component assignable to
	    // ImageViewer1 is open.
	    if ((stdflag & VIEWER_IMAGE) != 0
		&& XXAP.isDemoVersion() // if demo version
		&& classNameInUseAsComponent("ImageViewer1")) {
		bitset.set(i);
		return stdmesgs[i];
	    }
	    if ((stdflag & LITE_IMAGE) != 0
		&& XxapIpr.isLiteMode(false) // if lite version
		&& classNameInUseAsComponent("ImageViewer1")) {
		bitset.set(i);
		return stdmesgs[i];
	    }
	    // LITE_PIXCI needs lite mode plus an open PIXCIImageViewer, which may differ from the
	    // ImageViewer1 test above.
	    if ((stdflag & LITE_PIXCI) != 0
		&& XxapIpr.isLiteMode(false) // if lite version
		&& classNameInUseAsComponent("PIXCIImageViewer")) {
		bitset.set(i);
		return stdmesgs[i];
	    }
	}

	    // Handle special
	    Frase result = getSpecialMessage(i - NSTDMESG);
	    // A null or zero-length result leaves the bit unset, so the same special message can
	    // qualify later when its panel is open.
	    if (result != null && result.length() != 0) {
		bitset.set(i);
		return result;
	    }

	    // Only the first candidate not yet shown is tried
	    return null;
	    
	} // end for each message

	// None available
	return null; // no more
    }

    /**
     * Get next message from a special category.
     * Return null if none to show.
     */

    private Frase getSpecialMessage(int i) {
	// Cases 0 to 4 match bitset indexes 45 to 49. Every other value, including the negative values
	// passed for standard entries, falls out of the switch and returns null.
	switch (i) {
	case 0:
	    if (classNameInUseAsComponent("PIXCIDXXWhiteBalancePanel")
	     || classNameInUseAsComponent("PIXCIDXXWhiteBalance2Panel")
	     || classNameInUseAsComponent("PIXCIDXXWhiteBalance3Panel")) {
		// Uses the first board's configuration for the camera name; with no first entry the
		// message is skipped.
		Kxclib xclib1 = Kxclib.xcliblist[0];
		if (xclib1 == null) return null;
		return Frase.format(mesgWB, new Frase(PIXCI.submodelName(
		    xclib1.getConfModel(0),
		    xclib1.getConfSubmodel(0))));
	    }
	    break;

	case 1:
	    if (classNameInUseAsComponent("CameraControlRS232")) {
		Kxclib xclib1 = Kxclib.xcliblist[0];
		if (xclib1 == null) return null;
		String name = PIXCI.submodelName(xclib1.getConfModel(0),
		    xclib1.getConfSubmodel(0));
		// Cameras whose submodel name contains this marker get no RS-232 hint, and the bit stays
		// unset.
		if (name.indexOf("SILICON VIDEO") >= 0) {
		    // skip for SILICON VIDEO cameras
		    return null;
		}
		return Frase.format(mesgCameraRS232, new Frase(name));
	    }
	    break;

	case 2:
	    if (classNameInUseAsComponent("PIXCIDXXDVCPanel")
	     || classNameInUseAsComponent("PIXCIDXXAGCPanel")) {
		Kxclib xclib1 = Kxclib.xcliblist[0];
		if (xclib1 == null) return null;
		return Frase.format(mesgAGC, new Frase(
		    PIXCI.submodelName(
			xclib1.getConfModel(0),
			xclib1.getConfSubmodel(0)
		)));
	    }
	    break;

	case 3:
	    // Eligible while any trigger or sequence capture dialog is open; the name argument fills
	    // any {0} placeholder in mesgShrink.
	    if (classNameInUseAsComponent("PIXCIImageTriggerDialog")
	     || classNameInUseAsComponent("PIXCISequenceFrameBufferDialog")
	     || classNameInUseAsComponent("PIXCISequenceFileDialog")
	     || classNameInUseAsComponent("PIXCISequenceDiskDialog")
	     || classNameInUseAsComponent("PIXCISequenceMemDialog")
	     || classNameInUseAsComponent("PIXCISeqFileDialog")
	     || classNameInUseAsComponent("PIXCISeqDiskDialog")
	     || classNameInUseAsComponent("PIXCISeqMemDialog")
	       ) {
		Kxclib xclib1 = Kxclib.xcliblist[0];
		if (xclib1 == null) return null;
		return Frase.format(mesgShrink, new Frase(
		   PIXCI.submodelName(
			xclib1.getConfModel(0),
			xclib1.getConfSubmodel(0)
		)));
	    }
	    break;

	case 4:
	    // Boards that keep frames in their own memory gain nothing from more host buffers, so the
	    // hint is skipped.
	    if (pxlib.hasOnBoardFrameBuffers(0)) return null; // skip if board has its own buffers

	    // Windows is tested before Linux. On any other platform the case breaks and returns null.
	    if (WinPeer.isWindows()) return mesgWinBuffers;
	    if (WinPeer.isLinux()) return mesgLinuxBuffers;
	    break;
	}

	// No such
	return null;
    }

    /**
     * Check if a named class appears to be in use.
     */

    private boolean classNameInUseAsComponent(String name) {
	// Class.forName loads, and may initialise, the named class. A name that cannot be loaded
	// counts as not in use.
	try {
	    return classInUseAsComponent(Class.forName(name));
	} catch (ClassNotFoundException e) {
	    return false;
	}
    }
    
    /**
     * Check if a class appears to be in use.
     */

    private boolean classInUseAsComponent(Class class1) {

	// Checks each top-level window first by its own type, then searches its component tree. If the
	// window list shrinks between the size check and elementAt, the caught exception ends the scan
	// and reports not in use.
	try {

	    // Check if in top window
	    for (int i = 0; i < MuiAWT.windowList.size(); i++) {

		// Check if this window of this type
		if (class1.isAssignableFrom(
		    ((Window)MuiAWT.windowList.elementAt(i)).getClass())) {
		    // isAssignableFrom also accepts subclasses, so a window derived from the named class
		    // counts as in use.
		    return true;
		}

		// Check if contained as component
		if (classInUseAsComponent(class1,
		    (Window)MuiAWT.windowList.elementAt(i))){
		    return true;
		}
	    }

	} catch (ArrayIndexOutOfBoundsException e) {}

	// Assume not in use
	return false;
    }

    /**
     * Check if a class appears to be in use.
     */

    private boolean classInUseAsComponent(Class class1, Container co) {

	// Number of subcomponents
	int i = co.getComponentCount();

	// Check all subcomponents
	while (--i >= 0) {
	// Walks children from last to first, descending into nested containers depth-first. A child
	// removed during the walk only skips that index instead of aborting the search.
	try {
	    Component co1 = co.getComponent(i);
	    
	    // Check if this component of this type
	    if (class1.isAssignableFrom(co1.getClass())) {
		return true;
	    }

	    // If is container, check if contained as component
	    if (co1 instanceof Container) {
		if (classInUseAsComponent(class1, (Container)co1)) {
		    return true;
		}
	    }
	} catch (ArrayIndexOutOfBoundsException e) {}
	}

	// Otherwise not in use
	return false;
    }

    /**
     * Classes used by Video Sequence Capture.
     */

    private String videoSequenceCaptureClassNames [] = {
	"PIXCISeqFileDialog",
	"PIXCISeqFileAdjustPanel",
	"PIXCISeqFileImageViewer",
	"PIXCISeqDiskDialog",
	"PIXCISeqDiskAdjustPanel",
	"PIXCISeqDiskImageViewer",
	"PIXCISeqMemDialog",
	"PIXCISeqMemAdjustPanel",
	"PIXCISeqMemImageViewer"
    };

    /**
     * Check if Video Sequence Capture appears to be in use.
     */

    private boolean isVideoSequenceCaptureInUse() {
	// Any one of these classes on screen, as a window or a nested component, counts as a sequence
	// capture in progress. Names that fail to load are skipped.
	for (int i = 0; i < videoSequenceCaptureClassNames.length; i++) {
	    try {
		if (classInUseAsComponent(
		    Class.forName(videoSequenceCaptureClassNames[i]))) {
		    return true; // in use
		}
	    } catch (ClassNotFoundException e) {}
	}
	return false; // assume not in use
    }

    /**
     * Classes used by setup dialogs.
     */

    private String setupClassNames [] = {
	"XXAPLicenseDialog",
	"XXAPDriverAssistDialog",
	"XXAPIDSetupDialog",
	"XXAPSetupDialog"
    };

    /**
     * Check if a setup dialog appears to be in use.
     */

    private boolean isSetupInUse() {
	// The same scan as isVideoSequenceCaptureInUse, applied to licence and setup dialogs so a hint
	// never covers them.
	for (int i = 0; i < setupClassNames.length; i++) {
	    try {
		if (classInUseAsComponent(
		    Class.forName(setupClassNames[i]))) {
		    return true; // in use
		}
	    } catch (ClassNotFoundException e) {}
	}
	return false; // assume not in use
    }

    /**
     * Catch Event.
     * Detect when event dispatched to any component.
     */

    public void eventDispatched(AWTEvent event) {
	// Runs on the event dispatch thread for every key, mouse and mouse-motion event while run has
	// the listener installed; it only sets the flag that run checks.
	eventDispatchedFlag = true;
    }

    /**
     * Check if any text input components being edited.
     */

    private boolean isAnyBeingEdited() {
 	// Only MuiTextField and MuiTextArea are asked whether an edit is in progress. Any other focus
 	// owner, or none at all, counts as not editing.
 	Component co = MuiFrame.findFocusOwner();
	if (co instanceof MuiTextField)
	    return ((MuiTextField)co).isBeingEdited();
	if (co instanceof MuiTextArea)
	    return ((MuiTextArea)co).isBeingEdited();
	 return false;
    }

}
