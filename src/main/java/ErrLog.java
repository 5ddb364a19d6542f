/*
 * Collects the program's error, warning, note and log messages in one dialog. The static post
 * methods turn each message into a String or an ErrLogMesg and hand it to queueMesg, which appends
 * it to the shared theErrQueue, forwards it to any registered taps and wakes the monitor thread.
 * That daemon thread drains the queue into ErrLogCanvas, which wraps messages into text lines and
 * keeps its scrollbars in step; it also appends messages to the log file and sets show, hide and
 * beep deadlines. When a deadline passes, the thread posts an ErrLogEvent, so showing and hiding
 * happen on the AWT event thread. Only the instance in theErrLog receives messages, and
 * newErrLogOwner rebuilds it under a new owner without losing the displayed messages.
 */
import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Vector;

/** Keeps track of all error messages for later review.

*/
class ErrLog extends MuiDialog implements Runnable, MuiInputee, AWTEventListener, ComponentListener
  {
  // Options
  //
  public static final int ALWAYSPOP		= 0x0001;
  /**
   * Flag bits for the post methods' flags argument. TEXTONLY makes a post method return the
   * formatted text instead of queuing it, and ALWAYSPOP also opens a message box unless the caller
   * is a script thread.
   */
  public static final int TEXTONLY		= 0x0002;

  /**
   * Option bits for the dialog. The constructor copies the AUTOHIDE, AUDIBLE, AUTOSHOW and FLASH
   * bits into the Options menu check items, getOptions rebuilds them from those items, and
   * OPENSHOW makes the constructor show the dialog at once.
   */
  public static final int AUTOHIDE60		= 0x1000;
  public static final int AUTOHIDE10		= 0x2000;
  public static final int AUTOHIDE2   		= 0x4000;
  public static final int AUDIBLE		= 0x8000;
  public static final int AUTOSHOW		= 0x10000;
  public static final int FLASH			= 0x20000;
  public static final int MODAL			= 0x40000;
  public static final int OPENSHOW		= 0x80000;
  /**
   * Limit on both the pending theErrQueue and the messages kept by the canvas. Past it the queue
   * gets a single null overflow marker, and the canvas drops its oldest message together with that
   * message's lines.
   */
  private static int MAXMESSAGES = 2000;
  /**
   * Shared by every posting thread and the monitor thread. Vector locks each call separately, so
   * run takes a size snapshot and then removes elements from the front. A null element stands for
   * lost messages.
   */
  private static Vector theErrQueue = new Vector();
  /**
   * Instance that receives messages. Static methods copy it to a local first, so a concurrent
   * newErrLogOwner can't swap it in the middle of a call.
   */
  private static ErrLog theErrLog = null;
  /**
   * Untranslated overflow text, written to the log file; mesgLostx holds the translated form shown
   * in the canvas.
   */
  private static String  mesgLoste = "Message overflow - Message(s) lost.";
  /**
   * Log file path, read from the property message.log.file by each constructor. An empty path
   * turns off file logging in fileMesg.
   */
  private static String  loggingFile = "";
  /**
   * Taps registered through addTap. queueMesg iterates over a copy, so a tap may be added or
   * removed while messages are posted.
   */
  private static Vector	tapList = new Vector();
  /**
   * Serializes newErrLogOwner, so two callers can't both dispose the old instance and build new
   * ones.
   */
  private static final Object lockDialog = new Object();
  private FontMetrics fm;
  private ErrLogCanvas canvas;
  /**
   * Absolute deadlines in milliseconds, where 0 means nothing is scheduled. They are written under
   * synchronized(this) and read by the monitor thread and by runShowAndAutoHide.
   */
  private long nexthidetime = 0, nextshowtime = 0;
  /**
   * Time of the last re-raise of an already visible dialog; runShowAndAutoHide allows at most one
   * every 2000 ms.
   */
  private long lastreshowtime = 0;
  /**
   * soundOff beeps only when at least 1000 ms have passed since this time.
   */
  private long lastsoundtime = 0;
  private String mesgLostx;
  private MuiDialog dlg_save, dlg_logging;
  private MuiMenuItem mi_logging;
  private MuiStdBtn btn_note;
  private MuiPanel pan_note, pan_close;
  /**
   * Cleared after the first non-modal show, which is the only show that applies the default size
   * and location.
   */
  private boolean firstShowing = true;
  /**
   * True when the constructor received no parent frame.
   */
  private boolean setOwnerOnShow = true;
  /**
   * Kept up to date by eventDispatched. While button 1 is down, the monitor thread and ErrLogEvent
   * skip automatic showing and hiding.
   */
  private boolean mouse1Pressed = false;
  /**
   * Bounds and visibility saved by mySetModal and restored by mySetNonModal.
   */
  private Rectangle lastBounds = null;
  private boolean lastVisible = false;
  private MuiStdBtn btn_std;
  private MuiFlip flp_south;
  private MuiTextArea txt_note1 = null;
  private MuiTextAreaInput txt_note2 = null;
  private MuiCheckboxMenuItem cmi_autohide60;
  private MuiCheckboxMenuItem cmi_autohide10;
  private MuiCheckboxMenuItem cmi_autohide2;
  private MuiCheckboxMenuItem cmi_audible;
  private MuiCheckboxMenuItem cmi_autoshow;
  private MuiCheckboxMenuItem cmi_flash;
  private MuiCheckboxMenuItem cmi_modal;
  /**
   * Volatile because the monitor thread reads both fields while dispose writes them on another
   * thread. Once thrdflag is false, the run loop exits and the schedule methods do nothing.
   */
  private volatile Thread monitorthrd = null;
  private volatile boolean thrdflag = true;
  private final boolean useMenu2 = true;		// Set if using MuiMenu2Bar
  private MuiMenu2Bar pan_m2bar = null;			// Menu2 menu bar
  private MuiFlip flp_m2bar;				// ..to flip display


//-------------------------------------------------------------------------------------------------
/** Message prefixes.
*/
  static String
    logmesg, logtrace, warningmesg, ioerrormesg, errormesg,
    apperrormesg,
    advisemesg, causemesg, suggestmesg,
    javamesg, colon, period,
    notemesg, cautionmesg, advicemesg, mesglog,
    tipmesg, tipfile;
//-------------------------------------------------------------------------------------------------
/** Files/Strings specifying highlevel error conditions.
*/
  static String
    mesgNotInLtd,
    mesgNotInLite,
    mesgNotInDemo,
    mesgNotInSetup,
    mesgOr,
    mesgFileNotFound,
    mesgNoImagingBoard,
    mesgFileNoOpen,
    mesgFileNoCreate,
    mesgNotSettings,
    mesgWrongObjLoaded,
    mesgBreak;
//-------------------------------------------------------------------------------------------------
/** Style of comments displayed, e.g. not installed, feature not available, etc.
*/
  private static  String
    mesgNoBlackBoard,
    mesgNoWin7,
    mesgNoWin8,
    mesgNoWinVS,
    mesgNoWinXP,
    mesgNoWin2K,
    mesgNoWinNT,
    mesgNoOS,
    mesgNoROI,
    mesgNoFeature_,
    mesgNoFeatureX,
    mesgNoFeatureBd_,
    mesgNoFeatureBdX,
    mesgLimitedFeature,
    mesgNotYet,
    mesgModifyAndLive,
    mesgNoFileName,
    mesgNoUrl,
    mesgNoUrlFile,
    mesgNoSMTPAdrs,
    mesgNoKey,
    mesgNoKeyX;
  private static Frase
    mesgModifyAndBayer,
    mesgNoSMTP;
//-------------------------------------------------------------------------------------------------
/** Lack of color depth warnings.
*/
  private static Frase
    mesgVGAa, mesgVGAb, mesgVGAImage, mesgVGAGraph, mesgVGAColorBrowser;
//-------------------------------------------------------------------------------------------------
/** Initialize internal static variables and constants.
*/
  static
    {
      {
        // Each block builds its own MoiFrases for "ErrLog" and translates the fixed texts once,
        // when the class loads. The error() results go into String fields and the ferror() results
        // into Frase fields.
        MoiFrases frase = new MoiFrases("ErrLog");
        logmesg = frase.error("Log: ");
        logtrace = frase.error("Trace: ");
        warningmesg = frase.error("Warning: ");
        ioerrormesg = frase.error("I/O Error: ");
        errormesg = frase.error("Error: ");
        apperrormesg = frase.error("Application Error: ");
        advisemesg = frase.error("Advisory: ");
        causemesg = frase.error("Cause: ");
        suggestmesg = frase.error("Suggest: ");
        javamesg = frase.error("Java: ");
        // Separators that the post methods place between message parts, also returned by getColon
        // and getPeriod.
        colon = frase.error(": ");
        period = frase.error(".");
        notemesg = frase.error("Note: ");
        cautionmesg = frase.error("Caution: ");
        advicemesg = frase.error("Advice: ");
        mesglog = frase.title("Message Log: ");
        tipmesg = frase.error("Tip: ");
        tipfile = frase.error("File: ");
        }
      {
        MoiFrases frase = new MoiFrases("ErrLog");
        // The {0} and {1} slots are filled later by StringX.format, for example with
        // XXAP.getSoftN() in postJE.
        mesgNotInLtd = frase.error("Not in {0}-Ltd version");
        mesgNotInLite = frase.error("Not in {0}-Lite version");
	// Chosen once when the class loads, so a later change in XXAP.allowDemoAsViewer() doesn't
	// alter this text.
	if (XXAP.allowDemoAsViewer()) mesgNotInDemo = frase.error("Not in {0}-Viewer version");
	else mesgNotInDemo = frase.error("Not in {0}-Demo version");
        mesgNotInSetup = frase.error("Not in {0}-Setup version");
        mesgOr = frase.error(" or ");
        mesgFileNotFound = frase.error("File can't be found or can't be created");
        mesgNoImagingBoard = frase.error("Imaging board not open");
        mesgFileNoOpen = frase.error("File can't be found or open");
        mesgFileNoCreate = frase.error("File can't be created or modified");
        mesgNotSettings = frase.error("File does not contain loadable settings");
        mesgWrongObjLoaded = frase.error("File contains the wrong or inappropriate settings");
        mesgBreak = frase.error("Operation terminated");
        }
      {
        MoiFrases frases = new MoiFrases("ErrLog");
        mesgNoBlackBoard = frases.error("The Black Board has not been activated.");
        mesgNoWinNT = frases.error("Feature not available under Windows NT.");
        mesgNoWin2K = frases.error("Feature not available under Windows 2000.");
        mesgNoWinXP = frases.error("Feature not available under Windows XP.");
        mesgNoWinVS = frases.error("Feature not available under Windows Vista.");
        mesgNoWin7 = frases.error("Feature not available under Windows 7.");
        mesgNoWin8 = frases.error("Feature not available under Windows 8/10.");
        mesgNoOS = frases.error("Feature not available under {0}");
        mesgNoROI = frases.error("Image regions (ROI) not supported for this operation.");
        mesgNoFeature_ = frases.error("Feature not available in {0}.");
        mesgNoFeatureX = frases.error("{0} not available in {1}.");
        mesgNoFeatureBd_ = frases.error("Feature not available in {0} without frame grabber open.");
        mesgNoFeatureBdX = frases.error("{0} not available in {1} without frame grabber open..");
        mesgLimitedFeature = frases.error("Feature is only available in {0}.");
        mesgNotYet = frases.error("Feature not yet available.");
        mesgModifyAndLive = frases.error("Modifying a frame buffer while simultaneously capturing video may have no visible effect.");
        // Multi-line Frase texts are posted through postECS3, which makes line one the main
        // message, line two the Cause and the rest the Suggestion.
        mesgModifyAndBayer = frases.ferror("Modifying a Bayer format frame buffer is not recommended.\nThe new image data must be converted into Bayer format; some pixel data is lost.\nCreate a RGB copy of the frame buffer, process and modify the RGB image copy.");
        mesgNoFileName = frases.error("No pathname specified.");
        mesgNoUrl = frases.error("No URL specified.");
        mesgNoUrlFile = frases.error("No URL file specified.");
        mesgNoSMTPAdrs = frases.error("No E-Mail address specified.");
        mesgNoSMTP = frases.ferror("Can't E-Mail.\nThe E-Mail server or E-Mail sender has not been setup.\nUse Utility, Program Setup, E-Mail to setup E-Mail features.");
        mesgNoKey = frases.error("Authorization key not found or invalid.");
        mesgNoKeyX = frases.error("{0} not available w/out authorization key {1}.");
        }
      {
        MoiFrases frases = new MoiFrases("ErrLog");
      // Color-depth texts are chosen per platform. On a system where neither test is true,
      // mesgVGAa and mesgVGAb remain null.
      if (WinPeer.isWindows())
        {
        mesgVGAa = frases.ferror("The displayed {0} may be rendered as monochrome.\nDisplay screen is set to only {1} bits per pixel.\nUse Windows' Control Panel, Display, Settings to select at least 16 bits per screen pixel.");
        mesgVGAb = frases.ferror("The displayed {0} colors may appear coarse.\nDisplay screen is set to only {1} bits per pixel.\nUse Windows' Control Panel, Display, Settings to select 24 or 32 bits per screen pixel.");
        }
      if (WinPeer.isLinux())
        {
        mesgVGAa = frases.ferror("The displayed {0} may be rendered as monochrome.\nDisplay screen is set to only {1} bits per pixel.\nConsult the Linux distribution's documentation for instructions to increase the display's color depth to at least 16 bits per screen pixel.");
        mesgVGAb = frases.ferror("The displayed {0} colors may appear coarse.\nDisplay screen is set to only {1} bits per pixel.\nConsult the Linux distribution's documentation for instructions to increase the display's color depth to at least 16 bits per screen pixel.");
        }
        mesgVGAImage = frases.ferror("image");
        mesgVGAGraph = frases.ferror("graph");
        mesgVGAColorBrowser = frases.ferror("color browser");
        // Starting at 0 lets the first warnVGA call report at once.
        lastwarntime = 0;
        }
      {
        // warnImageBitsSaved puts the file format name in the {0} slot.
        mesgSave1 = new MoiFrases("ErrLog").ferror("The saved image has fewer bits per pixel than the original image.\nThe {0} file format does not support a sufficient number of bits per pixel.\nSelect an alternate file format to save all pixel bits.");
        }
    }

//-------------------------------------------------------------------------------------------------
/** Create an instance of the ErrLog class.
*/
  public ErrLog (MuiFrame parent)
    {
    // Default options: flash, auto show, audible and a 60-second auto hide.
    this (parent, FLASH | AUTOSHOW | AUDIBLE | AUTOHIDE60);
    }
  public ErrLog (MuiFrame parent, int options)
    {
    super (parent, XXAP.getMainTitle() + " " + "Message Log", false, 104);
    MoiFrases frases = new MoiFrases(this.getClass()); // Get the default display text
    this.setNameTitleSpc (XXAP.getMainTitle(), frases, "Message Log");
    // Records whether no parent frame was supplied.
    setOwnerOnShow = parent == null;
    mesgLostx = frases.error (mesgLoste);
    // Read once here. A path chosen later through the Logging dialog is written to the properties,
    // but this instance keeps the value it read.
    loggingFile = XXAP.getPropS("message.log.file");
    // The canvas constructor calls getTheSize, which still reports the previous instance or 0x0,
    // because theErrLog is assigned only further down.
    canvas = new ErrLogCanvas(this);
    setFont (MuiStyle.mesgFont());
    // Every row height and myDefaultSize depend on fm, so it must be set before the first sizing
    // below.
    fm = getFontMetrics(getFont());

    MuiMenu2 menu;
    // Menu items call back into muiAction with their label as the action string.
    pan_m2bar = new MuiMenu2Bar();
    pan_m2bar.add(new MuiMenu2Item (this, this, frases, "Close"));
    pan_m2bar.add(new MuiMenu2Item (this, this, frases, "Save"));
    pan_m2bar.add(new MuiMenu2Item (this, this, frases, "Clear"));
    pan_m2bar.add(menu = new MuiMenu2(this, this, frases, "Options"));
    menu.add(cmi_autohide2 = new MuiCheckboxMenuItem (this, this, frases, "Auto Hide, 2 sec.", null, false));
    menu.add(cmi_autohide10 = new MuiCheckboxMenuItem (this, this, frases, "Auto Hide, 10 sec.", null, false));
    menu.add(cmi_autohide60 = new MuiCheckboxMenuItem (this, this, frases, "Auto Hide, 60 sec.", null, false));
    menu.add(cmi_autoshow = new MuiCheckboxMenuItem (this, this, frases, "Auto Show", null, false));
    menu.add(cmi_audible = new MuiCheckboxMenuItem (this, this, frases, "Audible", null, false));
    menu.add(cmi_flash = new MuiCheckboxMenuItem (this, this, frases, "Flash", null, false));
    // The Test items are added only when XXAP.okObscureRD() is true; muiAction posts sample
    // messages for them.
    if (XXAP.okObscureRD()) {
      menu.add (new MuiMenuItem ("Test ?"));
      menu.add (new MuiMenuItem ("Test ??"));
      menu.add (new MuiMenuItem ("Test 1"));
      menu.add (new MuiMenuItem ("Test 100"));
      }
    menu.addSeparator();
    menu.add(new MuiMenuItem (frases, "Annotate"));

    // More than one auto-hide bit may arrive set. scheduleAutoHide then assigns the 60, 10 and 2
    // second deadlines in that order, so the shortest checked one wins.
    cmi_autohide2.setState((options & AUTOHIDE2) != 0);
    cmi_autohide10.setState((options & AUTOHIDE10) != 0);
    cmi_autohide60.setState((options & AUTOHIDE60) != 0);
    cmi_autoshow.setState((options & AUTOSHOW) != 0);
    cmi_audible.setState((options & AUDIBLE) != 0);
    cmi_flash.setState((options & FLASH) != 0);
    // Text area for the user's own notes, read by muiAction when the Annotate buttons are used.
    txt_note1 = new MuiTextArea(this, "", 2, MuiStyle.strWidth, true, 0);
    btn_note = new MuiStdBtn(this, 11, 131072, "Annotate", new GridLayout(0, 1));
    btn_std = new MuiStdBtn(this, 2304);
    pan_note = new MuiBox1(frases, "Annotate", new MuiBorderPanel (null, null, txt_note1, new MuiGridBagPanel(13, 0, btn_note), null));
    pan_close = new MuiBox1(frases, "", btn_std);
    // The south area flips between an empty panel "0", the annotation panel "a" and the close
    // button panel "c"; muiAction and the modal switch choose which one shows.
    flp_south = new MuiFlip(true);
    flp_south.addFlip("0", new MuiPanel(null, Integer.MIN_VALUE, Integer.MIN_VALUE));
    flp_south.addFlip("a", pan_note);
    flp_south.addFlip("c", pan_close);
    swingSetLayout(new BorderLayout());
    swingAdd("South", flp_south);
    // The menu bar "m" is swapped for an empty panel "0" while the dialog is modal.
    flp_m2bar = new MuiFlip(true);
    flp_m2bar.addFlip("m", pan_m2bar);
    flp_m2bar.addFlip("0", new MuiPanel(null, Integer.MIN_VALUE, Integer.MIN_VALUE));
    swingAdd("North", flp_m2bar);
    swingAdd("Center", new MuiBox1(null, "", new MuiBorderPanel (null, null, canvas, canvas.vscroll, canvas.hscroll)));
    // The order matters: style, canvas default size and pack come first, then
    // componentResized(null) sets up the scrollbars for the real canvas size.
    setStyle(false);
    canvas.setSize (myDefaultSize());
    pack();
    canvas.componentResized(null);
    // Published before the thread starts, so messages posted from now on go to this instance.
    theErrLog = this;
    // Daemon thread running run(), so it doesn't keep the JVM alive. dispose stops it.
    monitorthrd = new Thread (MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-ErrLogThread");
    monitorthrd.setDaemon(true);
    monitorthrd.start();
    // Global listener for every mouse and key event in the application; it only tracks button 1
    // and is removed in dispose.
    Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    addComponentListener(this);
    // OPENSHOW is set by newErrLogOwner when the instance it replaces was visible.
    if ((options & OPENSHOW) != 0) {
      show();
      }
    } // ErrLog ()
//=================================================================================================
/** Standardized superclass' method (Window.dispose()).
*/
  public void dispose()
    {
    // The flag is cleared first so the loop exits once woken. The interrupt cuts its 100 ms sleep
    // short, and join waits for it, except on the monitor thread itself, which can't join itself.
    thrdflag = false;
    Thread t = monitorthrd;
    if (t != null && t != Thread.currentThread()) {
      try {
        t.interrupt();
        t.join();
        }
      catch (InterruptedException e) {
        }
      monitorthrd = null;
      }
    // Removes the global AWT listener added by the constructor before the window is released.
    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    super.dispose();
    }
//=================================================================================================
/** Return a reasonable default size for this window.
*/
  private Dimension myDefaultSize()
    {
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // One third of the screen width, and six text rows capped at one third of the screen height.
    // On a 1920x1080 screen with 16-pixel rows this gives 640x96.
    return new Dimension (d.width/3, Math.min(d.height/3, fm.getHeight()*6));
    }
/** Set location of dialog upper right corner over main program's window's upper right corner.
*/
  private void mySetDefaultLocation()
    {
    // With XXAP.isPuttFitStyle() the location comes from AwtX.moveMe instead of the main frame.
    if (XXAP.isPuttFitStyle()) {
      AwtX.moveMe(this, 16);
      return;
      }
    try {
      if (XXAP.theMainFrameApparent != null) {
        Point location = XXAP.theMainFrameApparent.getLocationOnScreen();
        Dimension d1 = XXAP.theMainFrameApparent.getSize();
        Insets inset = XXAP.theMainFrameApparent.getInsets();
        Dimension d2 = getSize();
        // Lines up the right edges of the dialog and the main frame, half the title inset below
        // the frame's top. With the frame at x=100 and 1200 wide and the dialog 640 wide,
        // xmax=660, which is then held inside the screen work area.
        int xmax = location.x + d1.width - d2.width;
        int ymax = location.y + inset.top/2;
        Rectangle r = MuiAWT.getScreenWorkArea();
        setLocation (Math.max(r.x, Math.min(xmax, r.width - d2.width)), Math.max(r.y, Math.min(ymax, r.height - d2.height)));
        return;
        }
      }
    catch (Exception e) {
      }
    AwtX.moveMe(this, 14);
    }
//=================================================================================================
/** Standardized public method.
*/
  public void show()
    {
    // The first non-modal show places the dialog twice: once before showing, and again after the
    // canvas has been resized to its default and packed, since the packed size changes where the
    // right edge lines up.
    if (firstShowing && !isModal()) mySetDefaultLocation();
    super.show();
    if (firstShowing && !isModal())
      {
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      canvas.setSize (myDefaultSize());
      pack();
      mySetDefaultLocation();
      firstShowing = false;
      }
    }
//=================================================================================================
/** Standardized public method.
*/
  public int getOptions()
    {
    // Only the six checkbox-backed bits are rebuilt; newErrLogOwner passes them to the replacement
    // instance.
    int options = 0;
    if (cmi_autohide2.getState()) options |= AUTOHIDE2;
    if (cmi_autohide10.getState()) options |= AUTOHIDE10;
    if (cmi_autohide60.getState()) options |= AUTOHIDE60;
    if (cmi_autoshow.getState()) options |= AUTOSHOW;
    if (cmi_audible.getState()) options |= AUDIBLE;
    if (cmi_flash.getState()) options |= FLASH;
    return options;
    }
//=================================================================================================
/** Set background background color from user preferences.
*/
  private void setStyle (boolean modal)
    {
    // The modal look uses MuiStyle.modalBackColor and also recolors btn_std. The non-modal look
    // uses a brighter view-only color.
    if (modal)
      {
      setBackground (MuiStyle.modalBackColor);
      canvas.setBackground (MuiStyle.modalBackColor);
      pan_note.setBackground (MuiStyle.modalBackColor);
      pan_close.setBackground (MuiStyle.modalBackColor);
      btn_std.setBackground (MuiStyle.modalBackColor);
      }
    else {
      setBackground (MuiStyle.viewonlyBackColor.brighter());
      canvas.setBackground (MuiStyle.viewonlyBackColor.brighter());
      pan_note.setBackground (MuiStyle.viewonlyBackColor.brighter());
      pan_close.setBackground (MuiStyle.viewonlyBackColor.brighter());
      }
    // Timing options are disabled while modal, because runShowAndAutoHide doesn't hide a modal
    // dialog.
    cmi_autohide2.setEnabled(!modal);
    cmi_autohide10.setEnabled(!modal);
    cmi_autohide60.setEnabled(!modal);
    cmi_autoshow.setEnabled(!modal);
    cmi_audible.setEnabled(!modal);
    cmi_flash.setEnabled(!modal);
    }
//=================================================================================================
/** Switch to the modal appearance and show above the target.
*/
  private void mySetModal (Component target)
    {
    // Bounds and visibility are saved before any resizing, so mySetNonModal can put the dialog
    // back exactly.
    lastBounds = getBounds();
    Dimension size = getSize();
    Dimension msize = myDefaultSize();
    // The canvas never shrinks below the default size while modal; either dimension is only
    // enlarged.
    canvas.setSize (Math.max(size.width, msize.width), Math.max(size.height, msize.height));
    pack();
    setStyle(true);
    if (target != null) setLocationAbove(target);
    lastVisible = isVisible();
    // While modal, the menu bar is hidden and the close button panel shown, so btn_std is the way
    // out.
    flp_m2bar.setFlip("0");
    flp_south.setFlip("c");
    pack();
    setModal(true);
    setVisible(true);
    }
//=================================================================================================
/** Restore the non-modal appearance, bounds and visibility.
*/
  private void mySetNonModal()
    {
    // Reverses mySetModal step by step and shows the dialog again only if it was visible before
    // becoming modal.
    setModal(false);
    setStyle(false);
    if (lastBounds != null) setBounds (lastBounds.x, lastBounds.y, lastBounds.width, lastBounds.height);
    flp_m2bar.setFlip("m");
    flp_south.setFlip("0");
    setVisible(lastVisible);
    }
//=================================================================================================
/** Standardized public method.
*/
  public void hide()
    {
    // Hiding a modal dialog also restores the non-modal state, which may show it again at its
    // earlier bounds.
    super.hide();
    if (isModal()) mySetNonModal();
    }
//=================================================================================================
/** Show this dialog as a modal dialog till it's hidden, positioned above the indicated target.
*/
  public boolean myShowAboveAsModalUntilHid (Component target)
    {
    // A dialog that is already modal is left as it is; the result is always true.
    if (!isModal()) mySetModal (target);
    return true;
    }
//=================================================================================================
/** Show this dialog.
*/
  private void explicitShow()
    {
    // Raises the dialog if it is already open. A pending auto-show is cancelled, because the
    // dialog is shown now.
    try {
      if (!isVisible()) show();
      else toFront();
      synchronized (this) {
        nextshowtime = 0;
        }
      }
    catch (Exception exc) {
      }
    }
//=================================================================================================
/** Set autohide to determine if and when this dialog will hide itself.
*/
  private void scheduleAutoHide()
    {
    // With no auto-hide item checked, any pending hide is cancelled. Otherwise the deadline counts
    // from now; the assignments run from 60 to 2 seconds, so with both 10 and 60 checked it is now
    // + 10000 ms.
    if (thrdflag == false) return;
    if (!cmi_autohide60.getState() && !cmi_autohide10.getState() && !cmi_autohide2.getState())
      synchronized (this) { nexthidetime = 0; }
    else synchronized (this)
      {
      if (cmi_autohide60.getState()) nexthidetime = 60000 + System.currentTimeMillis();
      if (cmi_autohide10.getState()) nexthidetime = 10000 + System.currentTimeMillis();
      if (cmi_autohide2.getState()) nexthidetime = 2000 + System.currentTimeMillis();
      }
    }
//=================================================================================================
/** Extend when this dialog will hide itself when time in window interactive.
*/
  private void delayAutoHide()
    {
    // Only moves a hide that is already scheduled (nexthidetime != 0), so user activity postpones
    // hiding but never starts it.
    if (thrdflag == false) return;
    if (!cmi_autohide60.getState() && !cmi_autohide10.getState() && !cmi_autohide2.getState())
      ;
    else synchronized (this)
      {
      if (nexthidetime != 0) {
        if (cmi_autohide60.getState()) nexthidetime = System.currentTimeMillis() + 60000;
        if (cmi_autohide10.getState()) nexthidetime = System.currentTimeMillis() + 10000;
        if (cmi_autohide2.getState()) nexthidetime = System.currentTimeMillis() + 2000;
        }
      }
    }
//=================================================================================================
/** Set autoshow to determine if and when this will pop up on the top to notify of new messages.
*/
  private void scheduleShow()
    {
    // Nothing happens with Auto Show off, or when the dialog is already visible and Flash is off.
    // An existing deadline is kept, so a burst of messages doesn't keep pushing the show later.
    if (thrdflag == false) return;
    try {
      if (!cmi_autoshow.getState()) return;
      if (isVisible() && !cmi_flash.getState()) return;
      synchronized (this) {
        if (nextshowtime == 0)
          nextshowtime = System.currentTimeMillis();
        }
      }
    catch (Exception exc) {
      }
    }
//=================================================================================================
/** Execute sound as specified.
*/
  private void soundOff()
    {
    // At most one beep per second: posts at 0, 400 and 1200 ms beep at 0 and 1200 only.
    if (thrdflag == false) return;
    try {
      if (!cmi_audible.getState()) return;
      long timenow = System.currentTimeMillis();
      if (timenow - lastsoundtime >= 1000) {
        Toolkit.getDefaultToolkit().beep();
        lastsoundtime = timenow;
        }
      }
    catch (Exception exc) {
      }
    }
//=================================================================================================
/** Add a manual message note to the log.
*/
  private void addNote (String text)
    {
    // The replacement is repeated until a pass leaves the length unchanged, so runs of any length
    // collapse.
    while (true)
      {
      String t = StringX.replace (text, "/n/n", "/n");
      if (t.length() == text.length()) break;
      text = t;
      }
    // Only one trailing newline is removed. Text that ends up empty posts nothing.
    if (text.endsWith("\n")) text = text.substring(0, text.length()-1);
    if (text.length() == 0) return;
    // A single-line note becomes a style '1' entry; text with line breaks goes through postStory
    // so its lines are kept.
    if (text.indexOf('\n') < 0) postEWA1 (0, null, notemesg, text);
    else postStory (0, null, notemesg, new Frase(text));
    }
//=================================================================================================
/** Show this dialog with autohide disabled.
*/
  private synchronized void mySetShow()
    {
    // Synchronized on this dialog. Every auto-hide option is turned off so the dialog, once shown,
    // stays open.
    cmi_autohide2.setState(false);
    cmi_autohide10.setState(false);
    cmi_autohide60.setState(false);
    explicitShow();
    }
//=================================================================================================
/** Standardized public method.
*/
  public void muiAction (Object source, Object action, Object target)
    {
    // Every action counts as activity and postpones a pending auto hide.
    delayAutoHide();
    if (source.equals(btn_note) && action instanceof Integer) {
      // Action 8 flips the panel away and then falls through into case 1, so it adds the note as
      // well. Case 2 closes the panel without adding anything.
      switch ((Integer) action)
        {
        case 8:
          flp_south.setFlip("0");
        case 1:
          // Each non-null note field is posted and then cleared; txt_note2 is read through its
          // RefString variable.
          if (txt_note1 != null) {
            addNote (txt_note1.mygetText ());
            txt_note1.mysetText("");
            }
          if (txt_note2 != null) {
            addNote (((RefString) txt_note2.getTheVar()).get());
            txt_note2.updateVar("");
            }
          break;
        case 2:
          flp_south.setFlip("0");
          return;
        }
      return;
      }
    // Action 256 hides the dialog; 2048 opens the save dialog, or raises the one already open.
    if (source.equals(btn_std) && action instanceof Integer) switch ((Integer) action)
      {
      case 256:
        setVisible(false);
        return;
      case 2048:
        // Creating dlg_save under the lock means only one save dialog exists. The WindowEvent
        // branch below clears it when that dialog closes.
        synchronized (this) {
          if (dlg_save != null) {
            dlg_save.show();
            return;
            }
          dlg_save = new MuiFileInputDialog (this, this, new Frase(getTitle() + xTcs() + MuiFileInputDialog.xltMesgSave), getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgSave, MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 1, "Save", ".txt", null, MuiSystem.theDefaultDirectory, (isModal() ? 131072 : 0) | 0x10000);
          }
        return;
      }
    // The E-Mail result carries a MoiSMTP. Sending needs the stored server and sender, and a
    // recipient from the dialog.
    if (source instanceof MuiSMTPInputDialog && action instanceof Object[])
      {
      Object[] obj = (Object[]) action;
      if (((String) obj[0]).equals("E-Mail")) {
        MoiSMTP smtps = XXAP.getSMTPSettings();
        MoiSMTP smtpt = (MoiSMTP) obj[1];
        if (smtps.server.length() == 0 || smtps.from.length() == 0) { postNoSMTP (this); return; }
        if (smtpt.to.length() == 0) { postNoSMTPAddress(this); return; }
        String tmpfilex = null;
        try {
          // The log is written to a unique temporary file and sent as text/plain. The finally
          // block deletes that file whether sending worked or failed.
          tmpfilex = MoiFile.getUniqueTempFilename(XXAP.getTmpDir());
          canvas.saveText (tmpfilex);
          SMTP.sendMail(null, smtps.server, smtpt.to, smtps.from, smtps.fromname.length() > 0 ? smtps.fromname : smtps.from, smtpt.subject, null, tmpfilex, "text/plain");
          }
        catch (IOException ex) {
          postFile (this, ex, tmpfilex);
          }
        catch (JpxerrnoException ex) {
          post (this, ex);
          }
        finally {
          if (tmpfilex != null) (new File(tmpfilex)).delete();
          }
        }
      return;
      }
    synchronized (this) {
      // A closed dialog reports a null action or a WindowEvent. Clearing the matching reference
      // lets the next request build a new dialog.
      if (source instanceof MuiDialog && (action == null || action instanceof WindowEvent)) {
        if (source == dlg_save) dlg_save = null;
	if (source == dlg_logging) dlg_logging = null;
        return;
        }
      }
    if (source instanceof MuiFileInputDialog && action instanceof Object[])
      {
      Object[] obj = (Object[]) action;
      // FileNotFoundException is caught before IOException, so a path that can't be created gets
      // the cannot-create message.
      if (((String) obj[0]).equals("Save")) try {
        canvas.saveText ((String) obj[1]);
        }
      catch (FileNotFoundException ex) { postFileCreate (this, ex, (String) obj[1]); }
      catch (IOException ex) { postFile (this, ex, (String) obj[1]); }
      // The chosen logging path is stored, saved and announced through XXAP; this instance's
      // loggingFile is not changed.
      if (((String) obj[0]).equals("Logging")) {
        XXAP.putPropS("message.log.file", (String) obj[1]);
        XXAP.saveProps(false);
        XXAP.notifyProps();
        }
      return;
      }
    if ((source instanceof MuiMenu || source instanceof MuiMenuItem)&& action instanceof String)
      {
      String s = (String) action;
      // Hide and Close only hide the dialog; the logged messages stay.
      if (s.equals("Hide") || s.equals("Close")) { setVisible(false); return; }
      synchronized (this) {
        if (s.equals("Save")) {
          if (dlg_save != null) {
            dlg_save.show();
            return;
            }
          dlg_save = new MuiFileInputDialog (this, this, new Frase(getTitle() + xTcs() + MuiFileInputDialog.xltMesgSave), getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgSave, MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 1, "Save", ".txt", null, MuiSystem.theDefaultDirectory, 65536);
          return;
          }
        if (s.equals("Logging")) {
          if (dlg_logging != null) {
            dlg_logging.show();
            return;
            }
	    String pathname = XXAP.getPropS("message.log.file");
          // The logging dialog starts at the stored log path, or at the default directory when
          // none is set.
          dlg_logging = new MuiFileInputDialog (this, this, new Frase(getTitle() + xTcs() + mi_logging.getLabel()), getScriptTitle() + eTcs() + mi_logging.getScriptLabel0(), MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 1, "Logging", ".txt", null, pathname.length() > 0 ? pathname : MuiSystem.theDefaultDirectory, 65536);
          return;
          }
        if (s.equals("E-Mail")) {
          }
        }
      if (s.equals("Clear")) { canvas.clearText(); return; }
      // Shows the annotation panel and packs the dialog so it fits.
      if (s.equals("Annotate")) {
        flp_south.setFlip("a");
        pack();
        return;
        }
      if (s.equals("Test ?")) { warnImageBitsSaved(this, "Test"); return; }
      if (s.equals("Test ??")) synchronized (this) { postError(0, this, "Test"); return; }
      if (s.equals("Test 1")) { postLog(this, "Test 0 " + System.currentTimeMillis()); return; }
      // Posts 100 timestamped log lines with a 1 ms pause between them.
      if (s.equals("Test 100")) {
        for (int i=0; i<100; i++) {
          postLog(this, "Test " + i + " " + System.currentTimeMillis());
          try { Thread.sleep(1); } catch (InterruptedException ex) { }
          }
        return;
        }
      }
    synchronized (this) {
      // The three auto-hide items act as radio buttons: checking one clears the other two, then
      // the deadline is rescheduled.
      if (source.equals(cmi_autohide2))
        { cmi_autohide10.setState(false); cmi_autohide60.setState(false); scheduleAutoHide(); return; }
      if (source.equals(cmi_autohide10))
        { cmi_autohide2.setState(false); cmi_autohide60.setState(false); scheduleAutoHide(); return; }
      if (source.equals(cmi_autohide60))
        { cmi_autohide2.setState(false); cmi_autohide10.setState(false); scheduleAutoHide(); return; }
      }
    } // muiAction()
//=================================================================================================
/** Standardized component listener method.
*/
  public void componentMoved(ComponentEvent e)
    {
    // Moving the dialog counts as activity and delays a pending auto hide.
    delayAutoHide();
    }
//=================================================================================================
/** Standardized component listener method.
*/
  public void componentShown(ComponentEvent e)
    {
    }
//=================================================================================================
/** Standardized component listener method.
*/
  public void componentHidden(ComponentEvent e)
    {
    }
//=================================================================================================
/** Standardized component listener method.
*/
  public void componentResized(ComponentEvent e)
    {
    }
//=================================================================================================
/** Scrollable text area displaying the rendered messages.
*/
  class ErrLogCanvas extends MuiCanvas implements ComponentListener, KeyListener, AdjustmentListener
    {
    /**
     * Owning dialog; keyPressed locks on it while changing the scrollbars.
     */
    ErrLog suc;
    /**
     * Pixel width used to wrap ErrLogMesg text. componentResized re-wraps every message when the
     * width it computes differs.
     */
    int renderWidth;
    /**
     * Length in characters of the longest stored line, used as the horizontal scrollbar maximum;
     * horizontal scrolling moves by whole characters.
     */
    int maxtextwidth = 0;
    Scrollbar hscroll, vscroll;
    /**
     * Three parallel vectors. Entry i of mesgqueue is a posted message, entry i of mesglinecnt is
     * how many entries of textlines it produced, and textlines holds all lines in order, so the
     * counts add up to textlines.size().
     */
    Vector mesgqueue = new Vector();
    Vector mesglinecnt = new Vector();
    Vector textlines = new Vector();
    public ErrLogCanvas (ErrLog suc)
      {
      this.suc = suc;
      setBackground (MuiStyle.backColor.brighter());
      // Wrapping width is the larger of the previous canvas width and a third of the screen work
      // width.
      renderWidth = Math.max(ErrLog.getTheSize().width, MuiAWT.getScreenWorkWidth()/3);
      hscroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 0);
      vscroll = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 0);
      addComponentListener(this);
      addKeyListener(this);
      hscroll.addAdjustmentListener(this);
      vscroll.addAdjustmentListener(this);
      }
    /**
     * Copy of the posted messages that newErrLogOwner puts in the queue of the replacement dialog,
     * to be rendered again there.
     */
    protected Vector getMesgQueueClone()
      {
      return (Vector) mesgqueue.clone();
      }
    public boolean isFocusTraversable()
      {
      return true;
      }
    /**
     * Returns null while MuiAWT reports the display frozen, so direct drawing outside paint is
     * skipped.
     */
    public Graphics getGraphics()
      {
      if (MuiAWT.isDisplayFrozen()) return null;
      return super.getGraphics();
      }
    public void paint (Graphics g)
      {
      int underlineOffset = 1;
      if (g instanceof Graphics2D)
        {
        FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
        LineMetrics lm = getFont().getLineMetrics(" ", frc);
        underlineOffset = IntX.round(lm.getUnderlineOffset());
        }
      try {
        synchronized (this) {
          Dimension d = ErrLog.this.canvas.getSize();
          // The first row's baseline sits at the font ascent, and rows go down by the font height
          // until the bottom edge. For example, scroll value 10, height 100, ascent 12 and row
          // height 16 draw rows 10 to 15.
          int y = ErrLog.this.fm.getAscent();
          int x0 = hscroll.getValue();
          int ymin = vscroll.getValue();
          for (int i=ymin; i<textlines.size() && y < d.height; i++, y += ErrLog.this.fm.getHeight())
           {
            try {
              // The first x0 characters are cut off. A row shorter than x0 throws, is skipped and
              // so stays blank.
              g.drawString(((String) textlines.elementAt(i)).substring(x0), 0, y);
              }
            catch (StringIndexOutOfBoundsException exc) {
              }
            }
          }
        }
      catch (Exception exc) {
        }
      }
    /**
     * Scrolling repaints after 10 ms and counts as activity for auto hide.
     */
    public void adjustmentValueChanged (AdjustmentEvent ev)
      {
      try {
        ErrLog.this.canvas.repaint(10);
        ErrLog.this.delayAutoHide();
        }
      catch (Exception exc) {
        }
      }
  public void keyPressed (KeyEvent e)
    {
    try {
      int incx = 0, incy = 0;
      // Arrow keys move one row or character, Ctrl plus an arrow moves one page increment, and
      // Page Up and Page Down move a vertical page.
      switch (e.getKeyCode())
        {
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_KP_DOWN:
          incy = 1;
          if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) incy = vscroll.getPageIncrement();
          break;
        case KeyEvent.VK_UP:
        case KeyEvent.VK_KP_UP:
          incy = -1;
          if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) incy = -vscroll.getPageIncrement();
          break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_KP_LEFT:
          incx = -1;
          if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) incx = -hscroll.getPageIncrement();
          break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_KP_RIGHT:
          incx = 1;
          if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) incx = hscroll.getPageIncrement();
          break;
        case KeyEvent.VK_PAGE_UP: incy = -vscroll.getPageIncrement(); break;
        case KeyEvent.VK_PAGE_DOWN: incy = vscroll.getPageIncrement(); break;
        }
      synchronized (suc) {
        // New values are clamped to the scrollbar range before they are set.
        if (incy != 0)
          vscroll.setValue(Math.max(vscroll.getMinimum(), Math.min(vscroll.getMaximum(), vscroll.getValue() + incy)));
        if (incx != 0)
          hscroll.setValue(Math.max(hscroll.getMinimum(), Math.min(hscroll.getMaximum(), hscroll.getValue() + incx)));
        }
      ErrLog.this.delayAutoHide ();		// Postpone autohide
      if (incy != 0 || incx != 0) repaint();
      }
    catch (Exception ex) { }
    }
    public void keyTyped (KeyEvent e) { }
    public void keyReleased (KeyEvent e) { }
 // componentListener methods
    public void componentMoved (ComponentEvent e)
      {
      ErrLog.this.delayAutoHide();
      }
    public void componentShown (ComponentEvent e)
      {
      }
    public void componentHidden (ComponentEvent e)
      {
      }
    /**
     * Runs for real resizes and once from the constructor with a null event.
     */
    public void componentResized (ComponentEvent ev)
      {
      try {
        synchronized (this) {
          Dimension d = ErrLog.this.canvas.getSize();
          int w = Math.max(ErrLog.getTheSize().width, MuiAWT.getScreenWorkWidth()/3);
          int ymin = vscroll.getValue();
          int x0 = hscroll.getValue();
          // When the width changes, every message is wrapped again. The message holding the top
          // visible row is found first, so the view returns to its start afterwards.
          if (w != renderWidth) {
            int ymax = 0;
            int i;
            // Finds the first message whose running total exceeds the top row. With counts [3,2,4]
            // and top row 4, the totals are 3 and then 5, so i=1.
            for (i=0; i<mesgqueue.size(); i++) {
              ymax += ((Integer) mesglinecnt.elementAt(i)).intValue();
              if (ymin < ymax) break;
              }
            // A top row beyond the last message selects the last one. With no messages i becomes
            // -1, and the new top row is 0.
            if (i >= mesgqueue.size()) i = mesgqueue.size() - 1;
            textlines.removeAllElements();
            mesglinecnt.removeAllElements();
            maxtextwidth = 0;
            for (int j=0; j<mesgqueue.size(); j++) {
              int lines = renderMesg (mesgqueue.elementAt(j), w);
              mesglinecnt.addElement (new Integer(lines));
              }
            renderWidth = w;
            ymin = 0;
            // Sums the new counts of the messages before i; if the counts become [2,2,3], the view
            // starts at row 2.
            for (int j=0; j<i; j++) ymin += ((Integer) mesglinecnt.elementAt(j)).intValue();
            // The largest top row leaves a full canvas of rows below it: 50 lines with 6 visible
            // rows allow rows up to 44.
            ymax = Math.max(0, textlines.size() - d.height/ErrLog.this.fm.getHeight());
            vscroll.setValues(Math.min(ymin, ymax), 1, 0, ymax + AwtX.scrollbarMaxIncExcl());
            }
          else {
            int ymax = Math.max(0, textlines.size() - d.height/ErrLog.this.fm.getHeight());
            vscroll.setValues(Math.min(ymin, ymax), 1, 0, ymax + AwtX.scrollbarMaxIncExcl());
            }
          // Page step is 1% of the range, at least 5 and never more than the range: 10 for a range
          // of 1000, 3 for a range of 3.
          vscroll.setPageIncrement(Math.min(vscroll.getMaximum() - vscroll.getMinimum(), Math.max(5, (vscroll.getMaximum() - vscroll.getMinimum()) / 100)));
          if (hscroll.getMaximum() + AwtX.scrollbarMaxIncExcl() != maxtextwidth) {
            hscroll.setMaximum (maxtextwidth + AwtX.scrollbarMaxIncExcl());
            hscroll.setPageIncrement(Math.min(hscroll.getMaximum() - hscroll.getMinimum(), Math.max(5, (hscroll.getMaximum() - hscroll.getMinimum()) / 100)));
            }
          }
        repaint();
        ErrLog.this.delayAutoHide();
        }
      catch (Exception ex) { }
      }
    /**
     * f1 stores the message and f2 updates the scrollbars and jumps to the end. The monitor thread
     * passes f1 for each message of a batch and f2 once afterwards, so scrollbars change once per
     * batch.
     */
    private void addMesg (Object mesg, boolean f1, boolean f2)
      {
      int lines = 0;
      if (f1) synchronized (this) {
        try {
          // While the canvas holds MAXMESSAGES - 1 or more messages, the oldest is removed
          // together with its lines and count, keeping the three vectors aligned.
          while (mesgqueue.size() > ErrLog.MAXMESSAGES - 1) {
            lines = ((Integer) mesglinecnt.elementAt(0)).intValue();
            while (lines > 0) { textlines.removeElementAt(0); lines--; }
            mesglinecnt.removeElementAt(0);
            mesgqueue.removeElementAt(0);
            }
          }
        catch (Exception ex) {
          }
        lines = renderMesg (mesg, renderWidth);
        mesgqueue.addElement (mesg);
        mesglinecnt.addElement (new Integer(lines));
        }
      if (f2) {
        synchronized (this) {
          if (hscroll.getMaximum() + AwtX.scrollbarMaxIncExcl() != maxtextwidth) {
            hscroll.setMaximum(maxtextwidth + AwtX.scrollbarMaxIncExcl());
            hscroll.setPageIncrement(Math.min(hscroll.getMaximum() - hscroll.getMinimum(), Math.max(5, (hscroll.getMaximum() - hscroll.getMinimum()) / 100)));
            }
          Dimension d = ErrLog.this.canvas.getSize();
          int ymax = Math.max (0, textlines.size() - d.height/ErrLog.this.fm.getHeight());
          // Scrolls so the newest lines fill the bottom of the canvas.
          vscroll.setValues (ymax, 1, 0, ymax + AwtX.scrollbarMaxIncExcl());
          }
        repaint();
        }
      }
    /**
     * Appends the message's lines to textlines and returns how many it added. A null message
     * becomes the overflow line, and a String stays one line unwrapped.
     */
    private synchronized int renderMesg (Object mesg, int w)
      {
      if (mesg == null) {
        textlines.addElement (ErrLog.this.mesgLostx);
        maxtextwidth = Math.max (maxtextwidth, ErrLog.this.mesgLostx.length());
        return 1;
        }
      if (mesg instanceof String) {
        textlines.addElement (mesg);
        maxtextwidth = Math.max (maxtextwidth, ((String)mesg).length());
        return 1;
        }
      if (mesg instanceof ErrLogMesg) {
        String[] m = ErrLog.formatMesg ((ErrLogMesg)mesg, suc.fm, w);
        if (m != null) {
          for (int j=0; j<m.length; j++) {
            textlines.addElement (m[j]);
            maxtextwidth = Math.max (maxtextwidth, m[j].length());
            }
          return m.length;
          }
        }
      // A type it can't render, or a style formatMesg doesn't know, adds no lines; the message is
      // still stored with a count of 0.
      return 0;
      }
    private void clearText()
      {
      try {
        synchronized (this) {
          // Empties all three vectors together so they stay aligned, and resets the horizontal
          // range.
          textlines.removeAllElements();
          mesgqueue.removeAllElements();
          mesglinecnt.removeAllElements();
          maxtextwidth = 0;
          hscroll.setValues(0, 1, 0, 0 + AwtX.scrollbarMaxIncExcl());
          hscroll.setPageIncrement(1);
          }
        repaint(10);
        }
      catch (Exception ex) {
        }
      }
    private void saveText (String file) throws IOException
      {
      FileOutputStream fo = null;
      // Lines are written with the platform line separator and default charset. The file is closed
      // in finally, and any IOException goes to the caller, which posts it.
      String linesep = System.getProperties().getProperty("line.separator");
      try {
        fo = new FileOutputStream (file);
        Vector tlines = (Vector) textlines.clone();
        for (int i=0; i<tlines.size(); i++) {
          fo.write(((String)tlines.elementAt(i)).getBytes());
          fo.write(linesep.getBytes());
          }
       }
      finally {
        if (fo != null) fo.close();
        }
      }
    } // ErrLogCanvas
//=================================================================================================
/** Standardized AWT event method; tracks whether mouse button 1 is held down.
*/
  public void eventDispatched (AWTEvent evt)
    {
    // A button-1 press sets the flag, and any other button-1 mouse event clears it. Any key event
    // also clears it, in case a release was missed.
    if (evt instanceof MouseEvent && (((MouseEvent)evt).getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      if (evt.getID() == MouseEvent.MOUSE_PRESSED) mouse1Pressed = true;
      else mouse1Pressed = false;
      }
    if (evt instanceof KeyEvent) {
      mouse1Pressed = false;
      }
    }
//=================================================================================================
/** Return if there are any modifiable widgets so active that most assuredly there 'is'
an active editing session in progress at this moment.
*/
  private boolean isAnyBeingEdited()
    {
    // Only a focused MuiTextField or MuiTextArea reporting an edit in progress counts; auto show
    // and hide wait for it to finish.
    Component cp = MuiFrame.findFocusOwner();
    if (cp instanceof MuiTextField)
      return ((MuiTextField)cp).isBeingEdited();
    if (cp instanceof MuiTextArea)
      return ((MuiTextArea)cp).isBeingEdited();
    return false;
    }
//=================================================================================================
/** Standardized Runnable method (monitor thread).
*/
  public void run()
    {
    // Low priority, so message handling gives way to the rest of the program.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    while (thrdflag) {
      // Sleeps 100 ms only when nothing is queued; queueMesg interrupts the sleep so new messages
      // are handled at once.
      if (theErrQueue.size() == 0)
        try { Thread.sleep(100); } catch (InterruptedException ex) { }
      if (!thrdflag) break;
      try {
        // Handles only the n messages present now; messages posted during the batch wait for the
        // next pass.
        int n = theErrQueue.size();
        try {
          for (int i = 0; i < n && thrdflag; i++) {
            Object obj = theErrQueue.elementAt(0);
            theErrQueue.removeElementAt(0);
            canvas.addMesg(obj, true, false);
            // When XXAP.okObscureRD() is true, queueMesg has already written the message on the
            // posting thread, so it is filed here only otherwise.
            if (!XXAP.okObscureRD()) fileMesg (loggingFile, obj, 80);
            }
          // One scroll update, one show check and one beep for the whole batch.
          if (n != 0)
            canvas.addMesg(null, false, true);
          }
        catch (ArrayIndexOutOfBoundsException ex) { }
        if (n != 0) {
          scheduleShow();
          soundOff();
          }
        }
      catch (Exception exc) {
        }
      try {
	// An open save or logging dialog keeps postponing the auto hide.
	if (dlg_logging != null || dlg_save != null) delayAutoHide();
        // The deadlines are only checked here; the window is changed by an ErrLogEvent on the
        // event thread. It is not posted before the program has opened, while button 1 is down or
        // while text is being edited.
        if (nexthidetime != 0 || nextshowtime != 0) {
          boolean f = false;
          synchronized (this) {
            long timenow = System.currentTimeMillis();
            if (nexthidetime != 0 && nexthidetime <= timenow) f = true;
            if (nextshowtime != 0 && nextshowtime <= timenow) f = true;
            }
          if (!XXAP.openedUp) f = false;
          if (mouse1Pressed) f = false;
          if (f && !isAnyBeingEdited() && thrdflag) {
            EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
            // Event id 2005 is the one ErrLogEvent uses, so at most one such event waits in the
            // AWT queue at a time.
            if (q.peekEvent (2005) == null)
              q.postEvent (new ErrLogEvent (this));
            }
          }
        }
      catch (Exception exc) {
        }
      try {
        // While the main frame is minimized and XXAP.saveSettings() is true, the parameter list is
        // saved on every pass of the loop.
        if (WinPeer.IsIconic (XXAP.theMainFrame.gethWnd()) && XXAP.saveSettings()) {
          MuiParms.parmsList((MuiStyle1) MuiStyle1.getSavee());
          MuiParms.parmsSaveList();
          }
        }
      catch (WinPeerException exc) {
        }
      catch (Exception ex)
        {
	}
      }
    } // run()
  /**
   * ActiveEvent whose dispatch() runs on the event thread. It checks the conditions again because
   * they may have changed since the monitor thread posted it.
   */
  class ErrLogEvent extends AWTEvent implements ActiveEvent
    {
    ErrLog src;
    public ErrLogEvent (ErrLog src)
      {
      super(src, 2005);
      this.src = src;
      }
    public void dispatch ()
      {
      try {
        if (mouse1Pressed) return;
        if (isAnyBeingEdited()) return;
        if (!XXAP.openedUp) return;
        if (MuiAWT.isDisplayFrozen()) return;
        if (!XXAP.theMainFrameApparent.isShowing()) return;
        if (WinPeer.IsIconic(XXAP.theMainFrame.gethWnd())) return;
        if (XXAP.isShutDown()) return;
        src.runShowAndAutoHide();
        }
      catch (WinPeerException exc) {
        }
      catch (Exception ex)
        {
	}
      }
    } // ErrLogEvent
//=================================================================================================
/** Runs autohide/autoshow operations; invoked on the AWT event thread.
*/
  private void runShowAndAutoHide()
    {
    // Hides the dialog when the hide deadline has passed, except while modal. The show part then
    // runs only once a show deadline has passed.
    if (thrdflag == false) return;
    long timenow = System.currentTimeMillis();
    if (nexthidetime != 0 && nexthidetime <= timenow && !isModal()) {
      synchronized (this) { setVisible(false); nexthidetime = 0; }
      }
    if (nextshowtime == 0 || nextshowtime > timenow) return;
    // Showing starts a new auto-hide timer from now.
    scheduleAutoHide();
    if (isVisible()) {
      // A visible dialog is re-raised at most once per 2000 ms. Returning early leaves
      // nextshowtime set, so the monitor thread tries again later.
      if (timenow - lastreshowtime < 2000) return;
      lastreshowtime = timenow;
      }
    // Priority is raised only while the dialog is shown and brought forward, then restored.
    int pri = Thread.currentThread().getPriority();
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    // Focus is given back after toFront, so raising the log doesn't take it from the user's field,
    // except for MuiLxstInput and Choice owners.
    Component keepfocus = MuiFrame.findFocusOwner();
    synchronized (this) {
      setVisible(true);
      nextshowtime = 0;
      }
    toFront();
    // Give the focus back to the component that had it
    if (!(keepfocus instanceof MuiLxstInput) &&
        !(keepfocus instanceof Choice)) {
      if (keepfocus != null) keepfocus.requestFocus();
      }
    Thread.currentThread().setPriority(pri);
    }
//=================================================================================================
/** Add a tap to the ErrLog tapList if not already present.
*/
  static void addTap (ErrorLogTap tap)
    {
    // Removing first prevents duplicates and moves an existing tap to the end of the list.
    removeTap (tap);
    tapList.addElement (tap);
    }
//=================================================================================================
/** Remove an erroLog tap from the tapList.
*/
  static void removeTap (ErrorLogTap tap)
    {
    tapList.removeElement (tap);
    }
//=================================================================================================
/** Return the current ErrLog Canvas's font.
*/
  public static Font getTheFont()
    {
    ErrLog m = theErrLog;
    if (m != null) return m.canvas.getFont();
    return MuiStyle.mesgFont();
    }
//=================================================================================================
/** Return the current ErrLog Canvas's size.
*/
  public static Dimension getTheSize()
    {
    ErrLog m = theErrLog;
    // Reports 0x0 when there is no instance; the canvas constructor uses this to choose its first
    // wrapping width.
    if (m == null) return new Dimension(0, 0);
    return (Dimension) m.canvas.getSize().clone();
    }
//=================================================================================================
/** Show this dialog as a modal dialog till it's hidden, positioned over the indicated target.
*/
  public static boolean showAsModalUntilHidAbove (Component target)
    {
    ErrLog m = theErrLog;
    // Returns false when no dialog exists.
    if (m == null) return false;
    return m.myShowAboveAsModalUntilHid (target);
    }
//=================================================================================================
/** Close any currently open ErrLog dialog, reopen the dialog with the specified owner.
*/
  public static ErrLog newErrLogOwner (MuiFrame owner)
    {
    // During shutdown the current instance is returned unchanged.
    if (XXAP.isShutDown()) return theErrLog;
    synchronized (lockDialog) {
      if (theErrLog != null) {
        // The pending queue is replaced by a copy of the messages the old canvas holds, so the new
        // instance's thread renders them again.
        theErrQueue = theErrLog.canvas.getMesgQueueClone ();
	boolean f = theErrLog.isVisible();
	int options = theErrLog.getOptions();
        theErrLog.dispose();
        // The old options and visibility carry over; OPENSHOW makes the new dialog appear if the
        // old one was visible.
        theErrLog = new ErrLog (owner, options | (f ? ErrLog.OPENSHOW : 0));
	}
      else theErrLog = new ErrLog (owner);
      }
    return theErrLog;
    }
//=================================================================================================
/** Reopen the ErrLog dialog with the apparent main frame as owner.
*/
  public static ErrLog setWindowOwner ()
    {
    return newErrLogOwner (XXAP.theMainFrameApparent);
    }
//=================================================================================================
/** Clear output messages from the current ErrLog instance.
*/
  public static void clearText()
    {
    ErrLog m = theErrLog;
    if (m == null) return;
    m.canvas.clearText();
    }
//=================================================================================================
/** Clear queue of unpublished output messages.
*/
  public static void clearMessageQueue()
    {
    // Does nothing until a dialog exists. Otherwise it drops all pending messages; ones already in
    // the canvas stay.
    if (theErrLog == null) return;
    theErrQueue.removeAllElements();
    }
//=================================================================================================
/** Show the current ErrLog instance, if any.
*/
  static void setShow()
    {
    ErrLog m = theErrLog;
    if (m != null) m.mySetShow();
    }
//=================================================================================================
/** Append a message to the log file, wrapped at the given number of columns.
*/
  private static void fileMesg (String file, Object mesg, int cols)
    {
    // An empty path turns off file logging. The column count becomes pixels using the fixed font's
    // space width: 80 columns with an 8-pixel space wrap at 640 pixels.
    if (file.length() == 0) return;
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(MuiStyle.fixedFont());
    fileMesg (file, mesg, fm, cols * fm.charWidth(' '));
    }
//=================================================================================================
/** Append a message to the log file, wrapped at the given pixel width.
*/
  private static void fileMesg (String file, Object mesg, FontMetrics fm, int w)
    {
    try {
      String linesep = System.getProperties().getProperty("line.separator");
      FileOutputStream fo;
      try {
        // Opens the file in append mode for each message and closes it afterwards. Write failures
        // are ignored, so logging never reaches the caller.
        fo = new FileOutputStream (file, true);
        // The overflow marker is written as a blank line, then the untranslated text.
        if (mesg == null) {
          fo.write(linesep.getBytes());
          fo.write(mesgLoste.getBytes());
          fo.write(linesep.getBytes());
          }
        else if (mesg instanceof String) {
          fo.write(((String)mesg).getBytes());
          fo.write(linesep.getBytes());
          }
        else if (mesg instanceof ErrLogMesg) {
          int i;
          String[] m = ErrLog.formatMesg ((ErrLogMesg)mesg, fm, w);
          if (m != null) {
            for (i=0; i<m.length; i++) {
              fo.write(m[i].getBytes());
              fo.write(linesep.getBytes());
              }
            }
          }
        fo.close();
       }
      catch (IOException ex) {
        }
      }
    catch (Exception exc) {
      }
    }
//=================================================================================================
/** Format a message into text lines fitting the given width.
*/
  private static String[] formatMesg (ErrLogMesg mesg, FontMetrics fm, int w)
    {
    Frase[] f = null;
    String t;
    // Style 'l' is one line. Style '1' is a date and context line followed by the wrapped text.
    // Style '3' has up to three headed parts, and style 's' is a story with a hanging heading. Any
    // other style gives null.
    switch (mesg.style) {
      case 'l':
        return new String[] { mesg.date + mesg.head1 + " " + mesg.mesg1 + "\n" };
      case '1':
        t = mesg.date;
        // A context, when present, goes in double quotes after the date.
        if (mesg.context.length() > 0) t += "  \"" + mesg.context + "\"";
        f = Frase.roff (fm, w, new Frase(t + "\n" + mesg.head1 + "\f" +  mesg.mesg1));
        break;
      case '3':
        t = "\n" + mesg.date;
        if (mesg.context.length() > 0) t += "  \"" + mesg.context + "\"";
        t += "\n";
        if (mesg.mesg1.length() > 0)
          t += mesg.head1 + "\t\f" +  mesg.mesg1 + "\n\f";
        if (mesg.mesg2.length() > 0)
          t += mesg.head2 + "\t\f" +  mesg.mesg2 + "\n\f";
        if (mesg.mesg3.length() > 0)
          t += mesg.head3 + "\t\f" +  mesg.mesg3 + "\n\f";
	// Wrapped lines are indented by one space plus the widest of the three headings; headings of
	// 40, 56 and 0 pixels with a 4-pixel space give 60.
	f = Frase.roff (fm, w, new Frase(t), fm.stringWidth(" ") + Math.max(0, Math.max(fm.stringWidth(mesg.head1), Math.max(fm.stringWidth(mesg.head2), fm.stringWidth(mesg.head3)))));
        break;
      case 's':
        t = "";
	int tw = fm.stringWidth (mesg.head1);
        if (mesg.context.length() > 0) t = "  \"" + mesg.context + "\"";
        // Text is wrapped narrower by the heading's width to make room for it on the left.
        f = Frase.roff (fm, Math.max(0, w - tw), new Frase("\n" + mesg.date + t + "\n" + mesg.mesg1));
	// With the leading newline and the date line ahead of it, index 2 is taken as the first line
	// of text. The heading goes in front of it, and later lines get enough spaces to line up.
	if (f.length >= 2) {					// Heading
          f[2] = new Frase(mesg.head1 + f[2].string());
	  int cw = fm.charWidth(' ');
	  // Spaces equal to the heading width, rounded to the nearest character: 45 pixels with
	  // 8-pixel spaces give (45+4)/8 = 6.
	  t = StringX.repeatedChars (' ', (tw + cw/2) / cw);
	  for (int j=3; j<f.length; j++) f[j] = new Frase(t + f[j].string());
	  }
        break;
      }
    if (f != null) {
      String[] s = new String[f.length];
      for (int j=0; j<f.length; j++) s[j] = f[j].string();
      return s;
      }
    return null;
    }
//=================================================================================================
/** Adds an error message to error queue and writes the message to the log file.
*/
  private static void queueMesg (Object o, Object mesg)
    {
    try {
      // With XXAP.okObscureRD() the message is filed here on the posting thread, before the
      // shutdown check; otherwise the monitor thread files it.
      if (XXAP.okObscureRD()) fileMesg (loggingFile, mesg, 80);
      }
    catch (Exception ex) {
      }
    if (XXAP.isShutDown()) return;
    try {
      // Below the limit the message is queued. At the limit a single null marker is appended, and
      // further messages are dropped until the queue drains, so a burst shows one overflow line.
      if (theErrQueue.size() < MAXMESSAGES) theErrQueue.addElement(mesg);
      else {
        boolean f = true;
        try { if (theErrQueue.size() > 0 && theErrQueue.lastElement() == null) f = false; }
	catch (NoSuchElementException ex) { }
	if (f) theErrQueue.addElement(null);					// overflow marker
	}
      }
    catch (OutOfMemoryError ex) {
      }
    ErrLog m = theErrLog;
    // Wakes the monitor thread from its sleep so the message shows without the 100 ms wait.
    if (m != null && m.monitorthrd != null) m.monitorthrd.interrupt();
    if (tapList.size() > 0) {
      Vector v = (Vector) tapList.clone();
      for (int i=0; i<v.size(); i++) {
        ErrorLogTap tap = (ErrorLogTap) v.elementAt(i);
	// Taps get a String as it is, or an ErrLogMesg wrapped with their own font metrics and width.
	// The overflow marker isn't passed on, and the context only when it is a MuiErrorContext.
	if (mesg != null) {
	  if (mesg instanceof String)
	    tap.posted ((o instanceof MuiErrorContext) ? (MuiErrorContext)o : null, (String) mesg);
    	  else if (mesg instanceof ErrLogMesg) {
	    ErrLogMesg mesg1 = (ErrLogMesg) mesg;
            String[] m2 = formatMesg (mesg1, tap.renderFontMetrics(), tap.renderWidth());
	    tap.posted ((o instanceof MuiErrorContext) ? (MuiErrorContext)o : null, m2);
	    }
	  }
        }
      }
    }
//=================================================================================================
/** Returns title of given context object, e.g. Component (of Window) or String, etc.
*/
  public static String contextToTitle (Object o)
    {
    // Checked in order: a component's MuiWindow title, a String as it is, a Class's name, a
    // MuiErrorContext's title, otherwise "". A component with no MuiWindow falls through to the
    // later checks.
    if (o instanceof Component) {
      MuiWindow w = MuiWindowX.parentMuiWindowOf ((Component)o);
      if (w != null) return w.getTitle();
      }
    if (o instanceof String) return (String) o;
    if (o instanceof Class) return ((Class)o).getName();
    if (o instanceof MuiErrorContext && ((MuiErrorContext)o).getErrorContextTitle() != null) return ((MuiErrorContext)o).getErrorContextTitle();
    return "";
    }
//=================================================================================================
/** Modified contextToTitle that optionally returns an empty title for components of the main window.
*/
  private static String contextToTitle (Object o, boolean removeMain)
    {
    // Components of the main frame give an empty title when removeMain is set.
    if (removeMain && o instanceof Component && MuiWindowX.parentMuiWindowOf ((Component) o) == XXAP.theMainFrameApparent) return "";
    return contextToTitle (o);
    }
//=================================================================================================
/** Emit error/Cause/Suggest message.
*/
  private static String postECS3 (int flags, Object o, String errmesg, Frase errmesgf)
    {
    String mesg1 = null, mesg2 = null, mesg3 = null;
    // Form feeds and tabs become spaces because the '3' layout uses them as its own markers.
    String t = errmesgf.string().replace('\f', ' ').replace('\t', ' ');
    // Line one is the message, line two the Cause and the rest the Suggestion: "A\nB\nC\nD" gives
    // "A", "B" and "C\nD".
    if (t.indexOf ('\n') < 0) mesg1 = t;
    else {
      int p;
      if ((p = t.indexOf('\n')) >= 0) { mesg1 = t.substring(0, p); t = t.substring(p + 1, t.length()); }
      if ((p = t.indexOf('\n')) >= 0) { mesg2 = t.substring(0, p); t = t.substring(p + 1, t.length()); }
      mesg3 = t;
      }
    // Posts nothing and returns null when all parts are empty.
    if ((mesg1 != null && mesg1.length() > 0) || (mesg2 != null && mesg2.length() > 0) || (mesg3 != null && mesg3.length() > 0)) {
      ErrLogMesg mesg = new ErrLogMesg (dateString(), '3');
      if (mesg1 != null && mesg1.length() > 0) {
        mesg.head1 = errmesg;
        mesg.mesg1 = mesg1;
        }
      if (mesg2 != null && mesg2.length() > 0) {
        mesg.head2 = causemesg;
        mesg.mesg2 = mesg2;
        }
      if (mesg3 != null && mesg3.length() > 0) {
        mesg.head3 = suggestmesg;
        mesg.mesg3 = mesg3;
        }
      MuiWindow w = null;
      if (o instanceof Component)
        w = MuiWindowX.parentMuiWindowOf ((Component)o);
      // Context order: a window's title unless it is the main frame, then a String, then a
      // MuiErrorContext title, which overrides the others.
      if (w != null && w != XXAP.theMainFrameApparent) mesg.context = w.getTitle();
      if (o instanceof String) mesg.context = (String) o;
      if (o instanceof MuiErrorContext && ((MuiErrorContext)o).getErrorContextTitle() != null) mesg.context = ((MuiErrorContext)o).getErrorContextTitle();
      // TEXTONLY returns the headed text and queues nothing.
      if ((flags & TEXTONLY) != 0) {
        String text = "";
        if (mesg.context.length() > 0) text += mesg.context + '\n';
        if (mesg1 != null && mesg1.length() > 0)
          text += errmesg + "\t\f" +  mesg1 + "\n\f";
        if (mesg2 != null && mesg2.length() > 0)
          text += causemesg + "\t\f" +  mesg2 + "\n\f";
        if (mesg3 != null && mesg3.length() > 0)
          text += suggestmesg + "\t\f" +  mesg3 + "\n\f";
        return text;
	}
      queueMesg(o, mesg);
      // ALWAYSPOP also opens a message box on the context window, or on the main frame, with text
      // wrapped to half the screen work width; script threads don't get the box.
      if ((flags & ALWAYSPOP) != 0 && !MuiSystem.currentThreadIsScript()) {
        String text = "";
        if (mesg.context.length() > 0) text += mesg.context + '\n';
        if (mesg1 != null && mesg1.length() > 0)
          text += errmesg + "\t\f" +  mesg1 + "\n\f";
        if (mesg2 != null && mesg2.length() > 0)
          text += causemesg + "\t\f" +  mesg2 + "\n\f";
        if (mesg3 != null && mesg3.length() > 0)
          text += suggestmesg + "\t\f" +  mesg3 + "\n\f";
	if (w == null) w = XXAP.theMainFrameApparent;
	if (w != null) 
          MuiMesgDialog.makeMuiMesgDialog (w, new Frase(w.getTitle() + xTcs() + errmesg), w.getScriptTitle() + eTcs() + errmesg, Frase.roff(MuiStyle.largeMesgFont(), MuiAWT.getScreenWorkWidth()/2, new Frase(text)), MuiStyle.largeMesgFont());
        }
      }
    return null;
    }
  public static String postAdviseECS (int flags, MuiErrorContext context, Frase mesg)
    {
    return postECS3 (flags, context, advisemesg, mesg);
    }
  public static String postWarningECS (int flags, MuiErrorContext context, Frase mesg)
    {
    return postECS3 (flags, context, warningmesg, mesg);
    }
  public static String postErrorECS (int flags, MuiErrorContext context, Frase mesg)
    {
    return postECS3 (flags, context, errormesg, mesg);
    }
//=================================================================================================
/** Emit error/warning/advise/appError/ioError message with tag.
*/
  private static String postEWA1 (int flags, Object o, String tag, String mesg)
    {
    // A null or empty message posts nothing and returns null.
    if (mesg != null && mesg.length() > 0) {
      // Form feeds and tabs become spaces, since formatMesg adds its own between heading and text.
      String t = mesg.replace('\f', ' ').replace('\t', ' ');
      ErrLogMesg mesg1 = new ErrLogMesg (dateString(), '1', tag, t);
      MuiWindow w = null;
      if (o instanceof Component)
        w = MuiWindowX.parentMuiWindowOf ((Component)o);
      if (w != null && w != XXAP.theMainFrameApparent) mesg1.context = w.getTitle();
      if (o instanceof String) mesg1.context = (String) o;
      if (o instanceof MuiErrorContext && ((MuiErrorContext)o).getErrorContextTitle() != null) mesg1.context = ((MuiErrorContext)o).getErrorContextTitle();
      if ((flags & TEXTONLY) != 0) {
        String text = "";
        if (mesg1.context.length() > 0) text += mesg1.context + '\n';
	return text + tag + "\f" + t;
	}
      queueMesg(o, mesg1);
      if ((flags & ALWAYSPOP) != 0 && !MuiSystem.currentThreadIsScript()) {
        String text = "";
        if (mesg1.context.length() > 0) text += mesg1.context + '\n';
        text += tag + "\f" + t;
	if (w == null) w = XXAP.theMainFrameApparent;
	if (w != null) 
          MuiMesgDialog.makeMuiMesgDialog (w,  new Frase(w.getTitle() + xTcs() + tag), w.getScriptTitle() + eTcs() + tag, Frase.roff(MuiStyle.largeMesgFont(), MuiAWT.getScreenWorkWidth()/2, new Frase(text)), MuiStyle.largeMesgFont());
        }
      }
    return null;
    }
  public static String postError (Object context, Frase errmesg)
    {
    // The Frase is turned into a String with toString before posting.
    return postEWA1 (0, context, errormesg, errmesg.toString());
    }
  public static String postError (Frase errmesg)
    {
    return postEWA1 (0, null, errormesg, errmesg.toString());
    }
  public static String postWarning (MuiErrorContext context, Frase errmesg)
    {
    return postEWA1 (0, context, warningmesg, errmesg.toString());
    }
  public static String postAdvise (MuiErrorContext context, Frase errmesg)
    {
    return postEWA1 (0, context, advisemesg, errmesg.toString());
    }
  public static String postAppError (Object context, String errmesg)
    {
    return postEWA1 (0, context, apperrormesg, errmesg);
    }
  public static String postIOError (MuiErrorContext context, String errmesg)
    {
    return postEWA1 (0, context, ioerrormesg, errmesg);
    }
  private static String postError (int flags, Object context, String errmesg)
    {
    return postEWA1 (flags, context, errormesg, errmesg);
    }
  private static String postWarning (int flags, MuiErrorContext context, String errmesg)
    {
    return postEWA1 (flags, context, warningmesg, errmesg);
    }
  private static String postAdvise (int flags, MuiErrorContext context, String errmesg)
    {
    return postEWA1 (flags, context, advisemesg, errmesg);
    }
  public static String postError (int flags, MuiErrorContext context, Frase errmesgf)
    {
    return postEWA1 (flags, context, errormesg, errmesgf.toString());
    }
  public static String postWarning (int flags, MuiErrorContext context, Frase errmesgf)
    {
    return postEWA1 (flags, context, warningmesg, errmesgf.toString());
    }
  public static String postAdvise (int flags, MuiErrorContext context, Frase errmesgf)
    {
    return postEWA1 (flags, context, advisemesg, errmesgf.toString());
    }
  public static String postAppError (int flags, MuiErrorContext context, String errmesg)
    {
    return postEWA1 (flags, context, apperrormesg, errmesg);
    }
  public static String postIOError (int flags, MuiErrorContext context, String errmesg)
    {
    return postEWA1 (flags, context, ioerrormesg, errmesg);
    }
//=================================================================================================
/** Log Java Exception.
*/
  public static void postJava (String mesg)
    {
    // Queued as a plain String with its own timestamp, so it is shown as one line without
    // wrapping.
    String t = dateString();
    queueMesg (null, t + javamesg + " " + mesg);
    }
//=================================================================================================
/** Emit log message.
*/
  private static String postLog1 (int flags, Object o, String errmesg)
    {
    String t = dateString();
    String contexts = "";
    // The context gets a leading space. With a Class context and message "x" the entry is the
    // date, "Log: ", " " plus the class name, then " x".
    if (o instanceof String) contexts = " " + (String)o;
    else if (o instanceof Component) {
      MuiWindow w = MuiWindowX.parentMuiWindowOf ((Component)o);
      if (w != null) contexts = " " + w.getTitle();
      }
    else if (o instanceof Class) contexts = " " + ((Class)o).getName();
    else if (o instanceof MuiErrorContext && ((MuiErrorContext)o).getErrorContextTitle() != null) contexts = " " + ((MuiErrorContext)o).getErrorContextTitle();
    // TEXTONLY returns only the context part and logs nothing.
    if ((flags & TEXTONLY) != 0) return contexts;
    queueMesg (o, t + logmesg + contexts + " " + errmesg);
    return contexts;
    }
  public static String postLog (MuiErrorContext context, String errmesg)
    {
    return postLog1 (0, context, errmesg);
    }
  public static String postLog (int flags, MuiErrorContext context, String errmesg)
    {
    return postLog1 (flags, context, errmesg);
    }
  public static String postTraceRD (MuiErrorContext context, String errmesg)
    {
    // Trace entries are logged only when XXAP.okObscureRD() is true; otherwise nothing is posted
    // and null is returned.
    if (XXAP.okObscureRD()) return postLog1 (0, context, errmesg);
    return null;
    }
  public static String postTraceRD (int flags, MuiErrorContext context, String errmesg)
    {
    if (XXAP.okObscureRD()) return postLog1 (flags, context, errmesg);
    return null;
    }
  public static String postTraceRD (Class thiscls, String errmesg)
    {
    if (XXAP.okObscureRD()) return postLog1 (0, new MuiErrorContextString(thiscls.getName()), errmesg);
    return null;
    }
//=================================================================================================
/** Emit note/caution/advice comments.
*/
  private static void postNCA3_ (int flags, Object o, Frase mesgf)
    {
    String mesg1 = null, mesg2 = null, mesg3 = null;
    String text = mesgf.string().replace('\f', ' ').replace('\t', ' ');
    int p;
    // Unlike postECS3, there is no single-line case: text without a line break leaves mesg1 and
    // mesg2 null and becomes the Advice part.
    if ((p = text.indexOf('\n')) >= 0) { mesg1 = text.substring(0, p); text = text.substring(p + 1, text.length()); }
    if ((p = text.indexOf('\n')) >= 0) { mesg2 = text.substring(0, p); text = text.substring(p + 1, text.length()); }
    mesg3 = text;
    if ((mesg1 != null && mesg1.length() > 0) || (mesg2 != null && mesg2.length() > 0) || (mesg3 != null && mesg3.length() > 0)) {
      ErrLogMesg mesg = new ErrLogMesg (dateString(), '3');
      if (mesg1 != null && mesg1.length() > 0) {
        mesg.head1 = notemesg;
        mesg.mesg1 = mesg1;
        }
      if (mesg2 != null && mesg2.length() > 0) {
        mesg.head2 = cautionmesg;
        mesg.mesg2 = mesg2;
        }
      if (mesg3 != null && mesg3.length() > 0) {
        mesg.head3 = advicemesg;
        mesg.mesg3 = mesg3;
        }
      MuiWindow w = null;
      if (o instanceof Component)
        w = MuiWindowX.parentMuiWindowOf ((Component)o);
      if (w != null && w != XXAP.theMainFrameApparent) mesg.context = w.getTitle();
      if (o instanceof String) mesg.context = (String) o;
      if (o instanceof MuiErrorContext && ((MuiErrorContext)o).getErrorContextTitle() != null) mesg.context = ((MuiErrorContext)o).getErrorContextTitle();
      queueMesg(o, mesg);
      if ((flags & ALWAYSPOP) != 0 && !MuiSystem.currentThreadIsScript()) {
        // The message box title joins the headings actually used with "/", such as Note and Advice
        // when the middle part is empty.
        String tcaps = "";
        String text1 = "";
        if (mesg.context.length() > 0) text1 += mesg.context + '\n';
        if (mesg1 != null && mesg1.length() > 0)
          { text1 += notemesg + "\t\f" +  mesg1 + "\n\f";
	    tcaps += (tcaps.length() > 0 ? "/" : "") + notemesg; }
        if (mesg2 != null && mesg2.length() > 0)
          { text1 += cautionmesg + "\t\f" +  mesg2 + "\n\f";
	    tcaps += (tcaps.length() > 0 ? "/" : "") + cautionmesg; }
        if (mesg3 != null && mesg3.length() > 0)
          { text1 += advicemesg + "\t\f" +  mesg3 + "\n\f";
	    tcaps += (tcaps.length() > 0 ? "/" : "") + advicemesg; }
	if (w == null) w = XXAP.theMainFrameApparent;
	if (w != null) 
	  MuiMesgDialog.makeMuiMesgDialog (w,  new Frase(w.getTitle() + xTcs() + tcaps), w.getScriptTitle() + eTcs() + tcaps, Frase.roff(MuiStyle.largeMesgFont(), MuiAWT.getScreenWorkWidth()/2, new Frase(text1)), MuiStyle.largeMesgFont());
        }
      }
    }
  public static void postNCA3 (int flags, MuiErrorContext context, Frase mesgf)
    {
    postNCA3_ (flags, context, mesgf);
    }
//=================================================================================================
/** Emit Story Message.
*/
  private static String postStoryN (int flags, Object o, String tag, Frase mesgf)
    {
    // Style 's' keeps the text's own line breaks; a null or empty Frase posts nothing.
    if (mesgf != null && mesgf.length() > 0) {
      ErrLogMesg mesg1 = new ErrLogMesg (dateString(), 's', tag, mesgf.string());
      MuiWindow w = null;
      if (o instanceof Component)
        w = MuiWindowX.parentMuiWindowOf ((Component)o);
      if (w != null && w != XXAP.theMainFrameApparent) mesg1.context = w.getTitle();
      if (o instanceof String) mesg1.context = (String) o;
      if (o instanceof MuiErrorContext && ((MuiErrorContext)o).getErrorContextTitle() != null) mesg1.context = ((MuiErrorContext)o).getErrorContextTitle();
      if ((flags & TEXTONLY) != 0) {
        String text = "";
        if (mesg1.context.length() > 0) text += mesg1.context + '\n';
	return text + mesgf;
	}
      queueMesg(o, mesg1);
      if ((flags & ALWAYSPOP) != 0 && !MuiSystem.currentThreadIsScript()) {
        String text = "";
        if (mesg1.context.length() > 0) text += mesg1.context + '\n';
        text += mesgf;
	if (w == null) w = XXAP.theMainFrameApparent;
	if (w != null) 
          MuiMesgDialog.makeMuiMesgDialog (w, new Frase(w.getTitle() + xTcs() + tag), w.getScriptTitle() + eTcs() + tag, Frase.roff(MuiStyle.largeMesgFont(), MuiAWT.getScreenWorkWidth()/2, new Frase(text)), MuiStyle.largeMesgFont());
        }
      }
    return null;
    }
//=================================================================================================
/** Emit Story message.
*/
  public static String postStory (int flags, MuiErrorContext context, String tag, Frase mesgf)
    {
    return postStoryN (flags, context, tag, mesgf);
    }
  public static String postStory (MuiErrorContext context, String tag, Frase mesgf)
    {
    return postStoryN (0, context, tag, mesgf);
    }
  public static String postErrorStory (int flags, MuiErrorContext context, Frase mesgf)
    {
    return postStoryN (flags, context, errormesg, mesgf);
    }
  public static String postWarningStory (int flags, MuiErrorContext context, Frase mesgf)
    {
    return postStoryN (flags, context, warningmesg, mesgf);
    }
  public static String postNoteStory (int flags, MuiErrorContext context, Frase mesgf)
    {
    return postStoryN (flags, context, notemesg, mesgf);
    }
  public static String postTipStory (int flags, MuiErrorContext context, Frase mesgf)
    {
    return postStoryN (flags, context, tipmesg, mesgf);
    }
  public static String postFileStory (int flags, MuiErrorContext context, Frase mesgf, String extraInfo)
    {
    // The heading is the File prefix, the extra text and the colon separator.
    return postStoryN (flags, context, tipfile + extraInfo + colon, mesgf);
    }
//=================================================================================================
/** Emit error/warning/advise JpxerrnoException comments.
*/
  private static String postJE (Object o, JpxerrnoException exc)
    {
    // Error code -4 returns at once and posts nothing.
    if (exc.errcode == -4) {
      if (XXAP.isWatchGuardStyle()) return null;
      return null;
      }
    // The Lite, Demo and Setup versions get texts naming the missing feature instead of the raw
    // message. Two tests also require Jpxipl3.pxip8_pixset0 to return 0.
    if (exc.errcode == -2 && XXAP.isLiteVersion() && Jpxipl3.pxip8_pixset0(null, XXAP.theImage, -1L, 0L, IntX.CCC(73, 66, 68)) == 0) return postEWA1(0, o, errormesg, Jpxerrno.mesg(-25) + mesgOr + exc.getMessage() + colon + exc.funcName + period);
    if (exc.errcode == -28 && XXAP.isLiteVersion()) return postEWA1(0, o, errormesg, StringX.format(mesgNotInLite, XXAP.getSoftN()) + mesgOr + exc.getMessage() + colon + exc.funcName + period);
    if (exc.errcode == -29 && XXAP.isLiteVersion() && Jpxipl3.pxip8_pixset0(null, XXAP.theImage, -1L, 0L, IntX.CCC(73, 66, 68)) == 0) return postEWA1(0, o, errormesg, StringX.format(mesgNotInLite, XXAP.getSoftN()) + mesgOr + mesgNoImagingBoard + colon + exc.funcName + period);
    if (exc.errcode == -29 && XXAP.isDemoVersion()) return postEWA1(0, o, errormesg, StringX.format(mesgNotInDemo, XXAP.getSoftN()) + colon + exc.funcName + period);
    if (exc.errcode == -29 && XXAP.isSetupVersion()) return postEWA1(0, o, errormesg, StringX.format(mesgNotInSetup, XXAP.getSoftN()) + colon + exc.funcName + period);
    if (exc.errcode == -4) return postEWA1(0, o, errormesg, mesgBreak + (exc.funcName.length() > 0 ? colon + exc.funcName : "") + period);
    // Default text is the message, ": " and the function name when present, then a period: "Bad
    // arg" from "foo" gives "Bad arg: foo.".
    return postEWA1(0, o, errormesg, exc.getMessage() + (exc.funcName.length() > 0 ? colon + exc.funcName : "") + period);
    }
  public static void postJE (MuiErrorContext context, JpxerrnoException exc)
    {
    postJE ((Object) context, exc);
    }
//=================================================================================================
/** Emit error/warning/advise JpxerrnoException with attached file name comments.
*/
  private static void postFileJES (Object o, JpxerrnoException exc, String fileName)
    {
    // Without a file name the plain exception form is posted.
    if (fileName == null) {
      postJE(o, exc);     // at least show error message
      return;
      }
    if (exc.errcode == -29 && XXAP.isLiteVersion() && Jpxipl3.pxip8_pixset0(null, XXAP.theImage, -1L, 0L, IntX.CCC(73, 66, 68)) == 0) postEWA1(0, o, errormesg, StringX.format(mesgNotInLite, XXAP.getSoftN()) + mesgOr + mesgNoImagingBoard + colon + exc.funcName + colon + fileName + period);
    else if (exc.errcode == -29 && XXAP.isDemoVersion()) postEWA1(0, o, errormesg, StringX.format(mesgNotInDemo, XXAP.getSoftN()) + colon + exc.funcName + colon + fileName + period);
    else if (exc.errcode == -29 && XXAP.isSetupVersion()) postEWA1(0, o, errormesg, StringX.format(mesgNotInSetup, XXAP.getSoftN()) + colon + exc.funcName + colon + fileName + period);
    else postEWA1(0, o, errormesg, exc.getMessage() + colon + exc.funcName + colon + fileName + period);
    }
  public static void postFile (Object context, JpxerrnoException exc, String fileName)
    {
    postFileJES (context, exc, fileName);
    }
//=================================================================================================
/** Emit error/warning/advise NoSuchFieldException comments.
*/
  public static void post(Object context, NoSuchFieldException exc)
    {
    // An exception without a message is posted as an application error naming the class.
    if (exc.getMessage() == null)
      postAppError(context, "NoSuchFieldException" + period);
    else postError(0, context, exc.getMessage() + period);
    }
//=================================================================================================
/** Emit error/warning/advise Error comments.
*/
  public static void post(Object context, Error exc)
    {
    postError(0, context, exc.toString() + period);
    }
//=================================================================================================
/** Emit error/warning/advise Exception comments.
*/
  private static String postEXC (int flags, Object o, Exception exc)
    {
    // JpxerrnoException goes to postJE, which ignores flags.
    if (exc instanceof JpxerrnoException) return postJE (o, (JpxerrnoException) exc);
    if (exc instanceof NoSuchFieldException && exc.getMessage() == null) return postEWA1(flags, o, apperrormesg, "NoSuchFieldException" + period);
    return postEWA1(flags, o, errormesg, exc.getMessage() + period);
    }
  public static String post(Object context, Exception exc)
    {
    return postEXC (0, context, exc);
    }
  public static String post(Exception exc)
    {
    return postEXC (0, null, exc);
    }
  public static String post(int flags, MuiErrorContext context, Exception exc)
    {
    return postEXC (flags, context, exc);
    }
//=================================================================================================
/** Emit error/warning/advise SerialControlException comments.
*/
  private static void postSCE (Object o, SerialControlException sce)
    {
    // NUL characters become '?', and carriage returns and line feeds become spaces, so the device
    // text fits one line.
    String t = sce.getMessage().replace('\0', '?').replace('\r', ' ').replace('\n', ' ');
    postEWA1(0, o, errormesg, t + period);
    }
  public static void post (Object context, SerialControlException sce)
    {
    postSCE (context, sce);
    }
  public static void post (SerialControlException sce)
    {
    postSCE (null, sce);
    }
//=================================================================================================
/** Emit error/warning/advise IOExceptions with filenames comments.
*/
  private static String postFileIOES(int flags, Object o, IOException e, String fileName)
    {
    // Without a file name the exception is posted without one.
    if (fileName == null) {
      return postIOE(flags, o, e);
      }
    // Known IOException subclasses map to fixed texts; FileNotFoundException is tested first.
    if (e instanceof FileNotFoundException)
      return postEWA1(flags, o, errormesg, mesgFileNotFound + colon + fileName + period);
    if (e instanceof StreamCorruptedException)
      return postEWA1(flags, o, errormesg, mesgNotSettings + colon + fileName + period);
    if (e instanceof InvalidClassException)
      return postEWA1(flags, o, errormesg, mesgWrongObjLoaded + colon + fileName + period);
    if (e instanceof FileNotOpenableException)
      return postEWA1(flags, o, errormesg, mesgFileNoOpen + colon + fileName + period);
    if (e instanceof FileNotCreatableException)
      return postEWA1(flags, o, errormesg, mesgFileNoCreate + colon + fileName + period);
    // Other exceptions are named by their class with "java.io." and "Exception" removed, spaced by
    // StringX.
    String p = StringX.spaceDelimitUpperCaseChars(StringX.replace(StringX.replace(e.getClass().getName(), "java.io.", ""), "Exception", ""));
    if (e.getMessage() != null) p += colon + e.getMessage();
    String q;
    // The file name is added only when the text doesn't already contain its absolute path.
    if (p.indexOf((new MoiFile(fileName)).getAbsolutePath()) < 0) q = p + colon + fileName + period;
    else q = p + period;
    return postEWA1(flags, o, errormesg, q);
    }
  public static String postFile(Object context, IOException e, String fileName)
    {
    return postFileIOES(0, context, e, fileName);
    }
  public static String postFile(int flags, MuiErrorContext context, IOException e, String fileName)
    {
    return postFileIOES(flags, context, e, fileName);
    }
//=================================================================================================
/** Emit error/warning/advise IOExceptions comments.
*/
  private static String postIOE(int flags, Object o, IOException e)
    {
    String p = StringX.spaceDelimitUpperCaseChars(StringX.replace(StringX.replace(e.getClass().getName(), "java.io.", ""), "Exception", ""));
    if (e.getMessage() != null) p += colon + e.getMessage();
    return postEWA1(flags, o, errormesg, p + period);
    }
  public static String post(Object context, IOException e)
    {
    return postIOE(0, context, e);
    }
  public static String post(int flags, MuiErrorContext context, IOException e)
    {
    return postIOE(flags, context, e);
    }
//=================================================================================================
/** Emit error/warning/advise FileNotFoundExceptions comments.
*/
  public static String postFile (Object context, FileNotFoundException e, String fileName)
    {
    // Java picks an overload by the argument's declared type, so a variable declared as
    // FileNotFoundException comes here rather than to the IOException form.
    return postError(0, context, mesgFileNotFound + colon + fileName + period);
    }
  public static String postFile (Object context, StreamCorruptedException e, String fileName)
    {
    return postError(0, context, mesgNotSettings + colon + fileName + period);
    }
  public static String postFile (Object context, InvalidClassException e, String fileName)
    {
    return postError(0, context, mesgWrongObjLoaded + colon + fileName + period);
    }
  public static String postFileOpen (MuiErrorContext context, FileNotFoundException e, String fileName)
    {
    return postError(0, context, mesgFileNoOpen + colon + fileName + period);
    }
  public static String postFileOpen (int flags, MuiErrorContext context, FileNotFoundException e, String fileName)
    {
    return postError(flags, context, mesgFileNoOpen + colon + fileName + period);
    }
  public static String postFileCreate (MuiErrorContext context, FileNotFoundException e, String fileName)
    {
    return postError(0, context, mesgFileNoCreate + colon + fileName + period);
    }
  public static String postFileCreate (int flags, MuiErrorContext context, FileNotFoundException e, String fileName)
    {
    return postError(flags, context, mesgFileNoCreate + colon + fileName + period);
    }
//=================================================================================================
/** Emit error/warning/advise FileNotExceptions comments.
*/
  public static String postFile (Object context, FileNotOpenableException e, String fileName)
    {
    return postError(0, context, mesgFileNoOpen + colon + fileName + period);
    }
  public static String postFile (Object context, FileNotCreatableException e, String fileName)
    {
    return postError(0, context, mesgFileNoCreate + colon + fileName + period);
    }
//=================================================================================================
/** Not yet implemented.
*/
  public static void postNotYet (MuiErrorContext context)
    {
    postError(0, context, mesgNotYet);
    }
//=================================================================================================
/** Authorization key missing or invalid.
*/
  public static void postNoKey (MuiErrorContext context)
    {
    postError(0, context, mesgNoKey);
    }
  public static void postNoKey (MuiErrorContext context, String key)
    {
    postError(0, context, StringX.format(mesgNoKeyX, key));
    }
//=================================================================================================
/** No file name.
*/
  public static void postNoFileName (MuiErrorContext context)
    {
    postError(0, context, mesgNoFileName);
    }
//=================================================================================================
/** No URL.
*/
  public static void postNoUrl (MuiErrorContext context)
    {
    postError(0, context, mesgNoUrl);
    }
//=================================================================================================
/** No URL File Name.
*/
  public static void postNoUrlFile (MuiErrorContext context)
    {
    postError(0, context, mesgNoUrlFile);
    }
//
/** No SMTP Address.
*/
  public static void postNoSMTPAddress (MuiErrorContext context)
    {
    postError(0, context, mesgNoSMTPAdrs);
    }
/** Not in *-Lite.
*/
  public static void postNotLite (MuiErrorContext context)
    {
    // Every "not in" variant posts the same texts, filled with XXAP.getSoftNT(), with or without a
    // feature name.
    postError(0, context, StringX.format(mesgNoFeature_, XXAP.getSoftNT()));
    }
  public static void postNotLite (MuiErrorContext context, String feature)
    {
    postError(0, context, StringX.format(mesgNoFeatureX, feature, XXAP.getSoftNT()));
    }
/** Not in *-Lite *with* frame grabber active.
*/
  public static void postNotLiteBoardless (MuiErrorContext context)
    {
    postError(0, context, StringX.format(mesgNoFeatureBd_, XXAP.getSoftNT()));
    }
  public static void postNotLiteBoardless (MuiErrorContext context, String feature)
    {
    postError(0, context, StringX.format(mesgNoFeatureBdX, feature, XXAP.getSoftNT()));
    }
/** Not in *-(realtime)Ltd.
*/
  public static void postNotLtd (MuiErrorContext context)
    {
    postError(0, context, StringX.format(mesgNoFeature_, XXAP.getSoftNT()));
    }
  public static void postNotLtd (MuiErrorContext context, String feature)
    {
    postError(0, context, StringX.format(mesgNoFeatureX, feature, XXAP.getSoftNT()));
    }
/** Not in *-Plus.
*/
  public static void postNotPlus (MuiErrorContext context)
    {
    postError(0, context, StringX.format(mesgNoFeature_, XXAP.getSoftNT()));
    }
  public static void postNotPlus (MuiErrorContext context, String feature)
    {
    postError(0, context, StringX.format(mesgNoFeatureX, feature, XXAP.getSoftNT()));
    }
/** Not in *-Demo.
*/
  public static void postNotDemo (MuiErrorContext context)
    {
    postError(0, context, StringX.format(mesgNoFeature_, XXAP.getSoftNT()));
    }
  public static void postNotDemo (MuiErrorContext context, String feature)
    {
    postError(0, context, StringX.format(mesgNoFeatureX, feature, XXAP.getSoftNT()));
    }
//=================================================================================================
/** Image region of interest (ROI) not supported for this operation.
*/
  public static void postNoROI (MuiErrorContext context)
    {
    postError(0, context, mesgNoROI);
    }
//=================================================================================================
/** No OS support available.
*/
  public static String postNoOS(MuiErrorContext context)
    {
    // The os.name system property is put into the text.
    return postError(0, context, StringX.format(mesgNoOS, System.getProperties().getProperty("os.name")));
    }
  public static String postNoOS(int flags, MuiErrorContext context)
    {
    return postError(flags, context, StringX.format(mesgNoOS, System.getProperties().getProperty("os.name")));
    }
//=================================================================================================
/** Feature requires a blackboard.
*/
  public static String postNoBlackBoard (MuiErrorContext context)
    {
    return postError(0, context, mesgNoBlackBoard);
    }
/** Modifying a frame buffer while capturing video.
*/
  public static String postModifyAndLive (MuiErrorContext context)
    {
    return postWarning(0, context, mesgModifyAndLive);
    }
//
  public static String postModifyAndBayer (MuiErrorContext context)
    {
    // A three-line Frase: warning, cause and suggestion.
    return postECS3 (0, context, warningmesg, mesgModifyAndBayer);
    }
//
  public static String postNoSMTP (MuiErrorContext context)
    {
    return postECS3 (0, context, errormesg, mesgNoSMTP);
    }
//=================================================================================================
/** Warn about limitations of low end color depth.
*/
  public static void warnVGAColorBrowser (MuiErrorContext context)
    {
    warnVGA (context, mesgVGAColorBrowser);
    }
  public static void warnVGAGraph (MuiErrorContext context)
    {
    warnVGA (context, mesgVGAGraph);
    }
  public static void warnVGAImage (MuiErrorContext context)
    {
    warnVGA (context, mesgVGAImage);
    }
  /**
   * Shared by all three color-depth warnings, so one warning silences the others too.
   */
  private static long lastwarntime = 0;
  public static void warnVGA (MuiErrorContext context, Frase which)
    {
    // 24 bits or more per pixel gives no warning, and warnings come at most once per 10 minutes.
    // Below 16 bits the monochrome text is used; 16 gives the coarse-color text with "16" filled
    // in.
    int bpp = Toolkit.getDefaultToolkit().getColorModel().getPixelSize();
    if (bpp >= 24) return;
    if (lastwarntime + 10*60*1000 > System.currentTimeMillis()) return;
    if (bpp < 16) postAdviseECS (0, context, Frase.format(mesgVGAa, which, new Frase(Integer.toString(bpp))));
    else postAdviseECS (0, context, Frase.format(mesgVGAb, which, new Frase(Integer.toString(bpp))));
    lastwarntime = System.currentTimeMillis();
    }
//=================================================================================================
/** Warn that image bits will be lost.
*/
  private static Frase mesgSave1;
  public static void warnImageBitsSaved (MuiErrorContext context, String fileFormat)
    {
    postAdviseECS (0, context, Frase.format(mesgSave1, new Frase(fileFormat)));
    }
//=================================================================================================
/** Returns the current time as "MMM dd HH:mm:ss.ttt" where ttt are milliseconds, followed by two spaces.
*/
  private static String dateString()
    {
    return dateString (new Date (WinPeer.sysTimeMillis()));
    }
//=================================================================================================

/** Returns the given time as "MMM dd HH:mm:ss.ttt" where ttt are milliseconds, followed by two spaces.
@param date Java Date
*/
  private static String dateString (Date date)
    {
    // Date.toString begins with a three-letter weekday and a space, so characters 4 to 18 are
    // month, day and time.
    String t = date.toString();
    t = t.substring(4, 19) + ".";
    // Rebuilds the date at whole-second precision in local time, so the difference is the
    // milliseconds. Adding 1000 and dropping the first digit pads to three digits: 7 ms gives 1007
    // and then "007".
    Date date1 = new Date(date.getYear(), date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
    t += Integer.toString((int)(date.getTime() - date1.getTime()) + 1000).substring(1) + "  ";
    return t;
    }
//=================================================================================================
/** Default Separator (:) for error message prefixes.
*/
  public static String getColon()
    {
    return colon;
    }
//=================================================================================================
/** Default Sentence terminator (.) for error message suffixes.
*/
  public static String getPeriod()
    {
    return period;
    }
} // ErrLog
