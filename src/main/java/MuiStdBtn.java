import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class MuiStdBtn
extends MuiComponent
implements	ActionListener, MuiBlackBoardListener, MouseListener, MouseMotionListener, MuiScriptListener, MuiInputee, KeyListener
  {
  /**
   * Each flag is 1 shifted left by its matching _ index. BACK is the sign bit, so its int value,
   * and the Integer passed to muiAction, is negative.
   */
  public static final int
    APPLY=0x00000001, CANCEL=0x00000002, SETAOI=0x00000004, OK=0x00000008, RUN=0x00000010,
    STOP=0x00000020, OPTIONS=0x00000040, OPEN=0x00000080, CLOSE=0x00000100, TIPS=0x00000200,
    SETUP=0x00000400, SAVE=0x00000800, UNDO=0x00001000, ABORT=0x00002000, START=0x00004000,
    PAUSE=0x00008000, SETROI=0x00010000, ON=0x00020000, OFF=0x00040000, YES=0x00080000, NO=0x00100000,
    OKALL=0x00200000, INFO=0x00400000, LOAD=0x00800000, HIDE=0x01000000, PLAY=0x02000000,
    RECORD=0x04000000, EXCLA=0x08000000, DEFAULTS=0x10000000, STREAM=0x20000000, SETCPUS=0x40000000,
    BACK=0x80000000;

  /**
   * Shares its value with ON. It is tested only against options, never against the button mask.
   */
  public static final int TINYFONT=0x00020000;				// option: tiny button font

  public static final int _APPLY=0, _CANCEL=1, _SETAOI=2, _OK=3, _RUN=4,
     _STOP=5, _OPTIONS=6, _OPEN=7, _CLOSE=8, _TIPS=9,
     _SETUP=10, _SAVE=11, _UNDO=12, _ABORT=13, _START=14,
     _PAUSE=15, _SETROI=16, _ON=17, _OFF=18, _YES=19, _NO=20,
     _OKALL=21, _INFO=22, _LOAD=23, _HIDE=24, _PLAY=25,
     _RECORD=26, _EXCLA=27, _DEFAULTS=28, _STREAM=29, _SETCPUS=30, _BACK=31;
  static final int _N=32,
     _NMASK=0xffffffff;

  public static String[] stdScriptLabels = {
    "Apply", "Cancel", "Set AOI", "OK", "Run",
    "Stop", "Options", "Open", "Close", "Tips",
    "Setup", "Save", "Undo", "Abort",
    "Start", "Pause", "Set ROI",
    "On", "Off", "Yes", "No", "OK All",
    "Info", "Load", "Hide", "Play", "Record", "!", "Defaults",
    "Stream", "Set CPUs", "Back"};

  public static String[] stdLabels = new String[stdScriptLabels.length];

  /**
   * Must list each index from 0 to _N-1. The add loop below stops only after placing every built
   * button, so an index missing from this list makes it read past the end of the array.
   */
  private static int[] order = {_BACK, _TIPS, _EXCLA, _INFO, _OPTIONS, _SETUP, _SETAOI, _SETROI, _SETCPUS, _SAVE, _LOAD, _APPLY, _OK, _OKALL, _RECORD, _PLAY, _STREAM,
     _RUN, _START, _PAUSE, _STOP, _ABORT, _OPEN, _CLOSE, _ON, _OFF, _YES, _NO, _CANCEL, _HIDE, _UNDO, _DEFAULTS};	// display order

  /**
   * Runs once at class load. stdLabels gets the translated text, while stdScriptLabels stays
   * untranslated for script and cell ids.
   */
  static
    {
    MoiFrases f = new MoiFrases("MuiStdBtn");
    xBBTitle = f.title("BlackBoard");
    for (int i=0; i<stdLabels.length; i++)
      stdLabels[i] = f.btn(stdScriptLabels[i]);
    }

// Data ---------------------------------------------------------------------------------------------------------------

  static String xBBTitle;							// BlackBoard frases needed for popup menu
  private static final String codeBBSrc="BBSrc", codeBBDst="BBDst", codeMuiStdBtn="MuiStdBtn";

  private MuiInputee notifee;

  Btn[] btns;

  int[] btni;										// buttons[i] corresponds to bit number btni[i]
  RefInt[] bbRcv=null, bbXmt=null;					// Black board receiver and transmit cells
  int options;
  /**
   * All bits set, so every button starts enabled. Indexed by bit number, not array index.
   */
  int enabled=-1;

  private String scriptPrefix;						// used to make unique id string for script recording - "" if none
  private String[] tips0, tips1;				// tip strings: [0] is for disabled, [1] is for enabled

// Constructor function -----------------------------------------------------------------------------------------------

  public MuiStdBtn(MuiInputee notifier, int btns, int options)
    { this(notifier, btns, options, null); }
  public MuiStdBtn(MuiInputee notifier, int btns)
    { this(notifier, btns, 0, null); }
  public MuiStdBtn(MuiInputee notifier, int btns, int options, String prefix)
    { this(notifier, btns, options, prefix, new FlowLayout()); }
  public MuiStdBtn(MuiInputee notifier, int btns, int options, String prefix, LayoutManager l)
    {
    super(notifier);
    setLayout(l);
    notifee=notifier;
    this.options=options;
    scriptPrefix=prefix!=null?prefix:"";
    // ~0|0 is -1, so every one of the 32 bits is kept.
    btns&=~0|0;											// only use the button bits we're prepared to deal with
                                          				// cnt # bits in btns, & set flags accordingly
    int i, cnt;
    // The first pass only sizes the arrays, e.g. APPLY|OK is 0x9, giving 2 buttons.
    for (i=_APPLY, cnt=0; i!=_N; i++)
      if ((btns&(1<<i))!=0) cnt++;
    this.btns=new Btn[cnt];								// build array of buttons & listeners
    btni=new int[cnt];
    tips0=new String[cnt];
    tips1=new String[cnt];
    // Indexed by bit number so the ordering pass can find buttons by index. Entries stay null for
    // bits not set.
    Btn[] uis=new Btn[_N];
    for (i=_APPLY, cnt=0; i!=_N; i++)
      if ((btns&(1<<i))!=0)
        {
        // Btn receives both the bit number and the array index. The font is set after the OPTIONS
        // small font, so TINYFONT wins when both are set.
        uis[i]=this.btns[cnt]=new Btn(this, stdLabels[i], i, cnt);
        btni[cnt]=i;
        MuiStyle.setStyle(uis[i]);
        if (!MuiStyle.accessibleDefaultFonts)
          {
          if ((options&OPTIONS)!=0) uis[i].setFont(MuiStyle.smallBtnFont());
          if ((options&TINYFONT)!=0) uis[i].setFont(MuiStyle.tinyBtnFont());
          }
        uis[i].addActionListener(this);
        uis[i].addKeyListener(this);
        uis[i].addMouseListener(this);
        cnt++;
        }
    // cnt counts down the buttons still to place. With OK|CANCEL it stops as soon as both are
    // added, and the rest of order is never read.
    for (i=0; cnt>0; i++)								// Add the buttons to ourselves in order
      if (uis[order[i]]!=null) { add(uis[order[i]]); cnt--; }

}

// AWT & Event Listener Methods ---------------------------------------------------------------------------------------

  protected void finalize() throws Throwable
    {											// make sure to clean up
    // A receiver can only exist once bbRcv was allocated.
    if (bbRcv!=null) MuiSystem.theBlackBoard.removeReceiver(this);
    tipCancel();
    super.finalize(); 
    }

/** utility */
  private synchronized void setE(int b, boolean e)
    {
    if (e) enabled|=1<<b;
    else enabled&=~(1<<b);
    }

/** utility */
  private synchronized boolean isEnabledBit(int b)
    { return (enabled&(1<<b))!=0; }

/** Set all buttons enabled or disabled. */
  public void setActive(boolean active, int j)
    {
    // Only the all-on (-1) and all-off (0) masks short-circuit. A mixed mask from setEnabled
    // always goes through.
    if (enabled==(active?-1:0)) return;					// already in requested state
    synchronized (this) { enabled=active?-1:0; }
    // While the display is frozen only the mask changes. AWT buttons and tips are left alone, but
    // the black board is still updated.
    if (!MuiAWT.isDisplayFrozen())
      {
      for (int i=0; i<btns.length; i++)
        btns[i].setEnabled(active);
      if (!active) tipCancel();
      }
    for (int i=0; i<btns.length; i++)
      if (btns[i]!=null) sendBB(i);
    }

/** Set selected buttons enabled or disabled. */
  public void setEnabled(int sel, boolean enabled)
    {
    // sel holds flag bits such as OK|CANCEL, not array indexes. Bits of buttons not built here are
    // ignored.
    for (int i=0; i<btns.length; i++)
      if ((sel&(1<<btni[i]))!=0)
        {
        setE(btni[i], enabled);
        if (!MuiAWT.isDisplayFrozen())
          {
          if (isEnabledBit(btni[i])!=btns[i].isEnabled()) btns[i].setEnabled(enabled);
          if (!enabled) tipCancel();
          }
        sendBB(i);
        }
}

/**  Set Foreground color of selected buttons. */
  public void setForeground1(int sel, Color c)
    {
    for (int i=0; i<btns.length; i++)
      if ((sel&(1<<btni[i]))!=0)
        {
        if (!MuiStyle.accessibleDefaultColors)
          {
          btns[i].setForeground(c);
          }
        sendBB(i);
        }
    }

/** utility - download state to black board */
  private void sendBB(int i)
    {
    // Nothing is sent until initBB has run and a transmit cell was picked. A failed setup leaves
    // notACell, so nothing is sent then either.
    if (bbXmt==null || bbXmt[i]==null) return;
    int n=bbXmt[i].get();
    if (n==MuiSystem.theBlackBoard.notACell()) return;
    boolean buttonIsActive=isEnabledBit(btni[i]);
    Color c=btns[i].getForeground();
    // Example: an active button in the style's fore colour gives 3. An inactive one in any other
    // colour gives 0, with text like "Inactive,(255,0,0)".
    int v=  0							// bit 1: active, bit 2: foreground is the style's fore color
         |(buttonIsActive?1:0)
         |(c.equals(MuiStyle.foreColor)?2:0);
    String str=(buttonIsActive?"Active":"Inactive")+",("+c.getRed()+","+c.getGreen()+","+c.getBlue()+")";
    MuiSystem.theBlackBoard.setCell(n, parentWindowOf(), scriptPrefix+stdScriptLabels[btni[i]],
       new RefIntVar(v), str);
    }

/** Report a button press to the script recorder and the notifier. */
  public void actionPerformed(ActionEvent e)
    {
    tipCancel();
    int mask=0;
    String label=null;
    for (int i=0; i<btns.length; i++)
      if (e.getSource().equals(btns[i]))
        {
        mask=(1<<btni[i]);
        label=stdScriptLabels[btni[i]];
        break;
        }
    if (mask!=0 && notifee!=null)
      {
      // SETUP in options stops recording only. The notifier is still called, after the post.
      if ((options&SETUP)==0)
        { MuiScriptRecorder s=MuiSystem.theScriptRecorder; if (s!=null) s.post(this, codeMuiStdBtn, scriptPrefix+label); }
      notifee.muiAction(this, new Integer(mask), null);
      }
    }

/** filter for ENTER key - handled like actionPerformed() */
  public void keyPressed(KeyEvent e)
    {
    if (e.getKeyCode()==KeyEvent.VK_ENTER)
      {
      tipCancel();
      int mask=0;
      String label=null;
      for (int i=0; i<btns.length; i++)
        if (e.getSource().equals(btns[i]))
          {
          // ENTER acts only when the source button holds focus. Otherwise mask stays 0 and nothing
          // happens.
          if (btns[i].hasFocus())
            {
            mask=(1<<btni[i]);
            label=stdScriptLabels[btni[i]];
            }
          break;
          }
      if (mask!=0 && notifee!=null)
        {
        if ((options&SETUP)==0)
          { MuiScriptRecorder s=MuiSystem.theScriptRecorder; if (s!=null) s.post(this, codeMuiStdBtn, scriptPrefix+label); }
        notifee.muiAction(this, new Integer(mask), null);
        }
      }
    }

// unused event handlers
  public void keyReleased(KeyEvent e) { ; }
  public void keyTyped(KeyEvent e) { ; }

/** Capture mouse position for tip popup */
  public void mouseEntered(MouseEvent e)
    {
    tipInit(e);
    }
  public void mouseExited(MouseEvent e)
    {
    tipCancel();
    }
  public void mouseClicked(MouseEvent e)
    {
    // The menu opens from mouseClicked when isLinux, otherwise from mouseReleased, so a click
    // opens it at most once.
    if (isLinux && isMyPopupTrigger(e))
      {
      mousePopupTriggered(e);
      e.consume();
      }
    }
  public void mousePressed(MouseEvent e)
    {
    tipCancel();
    }
  public void mouseReleased(MouseEvent e)
    {
    tipCancel();
    if (!isLinux && isMyPopupTrigger(e))
      {
      mousePopupTriggered(e);
      e.consume();
      }
    }

/** Capture mouse position for tip popup */
  public void mouseMoved(MouseEvent e)
    {
    tipReset(e);
    }

/** drag is also move */
  public void mouseDragged(MouseEvent e)
    {
    tipReset(e);
    }

/** pop up menu for button */
  private void mousePopupTriggered(MouseEvent e)
    {
    if (MuiSystem.theBlackBoard==null) return;
    for (int i=0; i<btns.length; i++)
      if (e.getSource().equals(btns[i]))
        {
        MuiPopupMenu m=new MuiPopupMenu(btns[i]);
        MuiMenuItem mi;
        // The Tip item is enabled only when a tip exists for the button's current enabled state.
        m.add(mi=new MuiMenuItem(null, xMesgTip, eMesgTip)); mi.setEnabled(tiptext(i)!=null);
        m.add(mi=new MuiMenuItem(null, xMesgBBSrcDst, eMesgBBSrcDst)); mi.setEnabled(MuiSystem.theBlackBoard!=null);
        m.addSeparator();
        m.add(new MuiMenuItem(xMesgCancel));
        btns[i].add(m);
        m.show(btns[i], 0,0);
        break;
        }
    }

// Tool Tips Methods --------------------------------------------------------------------------------------------------

/** tooltip utility - return text of .tip property for ith button */
  protected String tiptext(int i)
    { return isEnabledBit(btni[i])?tips1[i]:tips0[i]; }

/** Silently ignore if tooltips for this component are off, or frase was null. */
  protected void tipInit(MouseEvent e)
    {
    if (MuiAWT.isDisplayFrozen()) return;			// no capture if frozen
    if (tooltip!=null || !MuiStyle.allowToolTips()) return;
    for (int i=0; i<btns.length; i++)
      if (e.getSource().equals(btns[i]))
        {
        String tt=isEnabledBit(btni[i])?tips1[i]:tips0[i]; // get tooltip
        if (tt==null) return;							// return without initializing if no tip
        synchronized (this)
          {
          try
            {
            // Checked again under the lock so two events cannot create two tips.
            if (tooltip==null)							// create the tooltip - we're set + go!
              {
              // The event point is relative to the button. Adding the button's screen location
              // gives screen coordinates, e.g. (5,3) on a button at (100,200) gives (105,203).
              Point pt=e.getPoint();								// pick up mouse position (in this)
              // Throws IllegalComponentStateException when the button is not showing. That is
              // caught below, and no tip is shown.
              Point pts=btns[i].getLocationOnScreen();				// where the button is located on the screen
              tooltip=new MuiToolTip(this, tt, pt.x+pts.x, pt.y+pts.y,
                MuiStyle.toolTipFont(), MuiStyle.toolTipForeColor, MuiStyle.toolTipBackColor);
              }
            }
          catch (IllegalComponentStateException ex)
            { }								// quit if we can't get screen coords
          }
        break;
        }
    }

/** Replace one of the tooltip strings */
  public void setTip(MoiFrase frase, String tip, int button)
    { setTip(frase, tip, tip, button); }
  /**
   * button must be a single flag. A combined mask matches no button. With a null frase the strings
   * are used as given.
   */
  public void setTip(MoiFrase frase, String tip0, String tip1, int button)
    {
    for (int i=0; i<btns.length; i++)
      if (button==(1<<btni[i]))
        {
        this.tips0[i]=frase==null?tip0:frase.tip(tip0);
        this.tips1[i]=frase==null?tip1:frase.tip(tip1);
        // Motion events drive tipReset, so the listener is attached only while a tip exists.
        if (this.tips0[i]==null && this.tips1[i]==null)
          btns[i].removeMouseMotionListener(this);
        else
          btns[i].addMouseMotionListener(this);
        break;
        }
    }

// Black Board specific code ------------------------------------------------------------------------------------------

/**	Initialize cells and references defined for ith button. */
  protected synchronized void initBB(int i)
    {
    // Allocated on first use and indexed by button array index. New cells start as notACell.
    if (bbRcv==null) 									// make sure cells initialized
      bbRcv=new RefInt[btns.length];
    if (bbXmt==null)
      bbXmt=new RefInt[btns.length];
    if (bbRcv[i]==null)
      bbRcv[i]=new RefIntVar(MuiSystem.theBlackBoard.notACell());
    if (bbXmt[i]==null)
      bbXmt[i]=new RefIntVar(MuiSystem.theBlackBoard.notACell());
    }

/**	Set up new receiver on an existing set up button.
<br>In one of two ways:
<br>(1) using a passed in label,
<br>(2) using an address read from input field. */
  private boolean setupBBRcv(int i, String label, int addr, boolean record)
    {
    boolean valid=false;
    synchronized (bbRcv[i])
      {
      // The cell is reset before parsing, so an invalid label or address leaves this button with
      // no receiver.
      MuiSystem.theBlackBoard.removeReceiver(this);
      bbRcv[i].set(MuiSystem.theBlackBoard.notACell());
      MoiStr moiStr=MuiSystem.theBlackBoard.getMoiStr();
      if (label!=null)
        {
        try
          {
          moiStr.strValue(label, bbRcv[i]);
          valid=true;
          }
        catch (NumberFormatException invalid) {}
        catch (IllegalArgumentException bad) {}
        }
      else
        {
        try
          {
          bbRcv[i].set(addr);
          label=moiStr.valueStr(bbRcv[i]);
          valid=true;
          }
        catch (IllegalArgumentException bad) {}
        }
      for (int j=0; j<btns.length; j++)
        if (bbRcv[j]!=null && bbRcv[j].get()!=MuiSystem.theBlackBoard.notACell())
          MuiSystem.theBlackBoard.addReceiver(this, bbRcv[j].get(), AwtX.parentWindowOf(this), scriptPrefix+stdScriptLabels[btni[j]]);
      }
    // Only the dialog path passes record=true, so replaying a script does not record the setup
    // again.
    if (valid && record && (options&SETUP)==0)
      {
      MuiScriptRecorder s=MuiSystem.theScriptRecorder; if (s!=null) s.post(this, codeMuiStdBtn, scriptPrefix+stdScriptLabels[btni[i]], label, codeBBSrc);
      }
    return valid;
    }

/**	Set up new transmitter on an existing set up button.
<br>In one of two ways:
<br>(1) using a passed in label,
<br>(2) using an address read from input field. */
  private boolean setupBBXmt(int i, String label, int addr, boolean record)
    {
    boolean valid=false;
    synchronized (bbXmt[i])
      {
      bbXmt[i].set(MuiSystem.theBlackBoard.notACell());
      MoiStr moiStr=MuiSystem.theBlackBoard.getMoiStr();
      if (label!=null)
        {
        try
          {
          moiStr.strValue(label, bbXmt[i]);
          valid=true;
          }
        catch (NumberFormatException invalid) {}
        catch (IllegalArgumentException bad) {}
        }
      else
        {
        try
          {
          bbXmt[i].set(addr);
          label=moiStr.valueStr(bbXmt[i]);
          valid=true;
          }
        catch (IllegalArgumentException bad) {}
        }
      }
    if (valid && record && (options&SETUP)==0)
      {
      MuiScriptRecorder s=MuiSystem.theScriptRecorder; if (s!=null) s.post(this, codeMuiStdBtn, scriptPrefix+stdScriptLabels[btni[i]], label, codeBBDst);
      }
    return valid;
    }

/** Act as an on/off button connected to receiver in our black board. */
  public boolean cellEvaluated(int addr, RefObj obj, String label, boolean user)
    {
    boolean v=false;
    if (bbRcv==null) return false;
    // label must be non-null when obj is null. A non-empty label, or any non-zero numeric value,
    // counts as a press. A false value never presses.
    if (obj==null && label.length()>0) v=true;
    try
      {
      RefFlintVar flint=new RefFlintVar(0L);
      flint.set(obj);
      if (flint.getDbl()!=0) v=true;
      }
    catch (IllegalArgumentException nonFlint) { }
    if (v)
      for (int i=0; i<btns.length; i++)
        {
        RefInt bbri=bbRcv[i];
        if (bbri!=null && bbri.get()==addr)
          {
          // The first button whose receiver matches addr decides the result. A disabled one
          // reports false.
          if (!isEnabledBit(btni[i])) return false;					// ignore if the button is disabled
          if (notifee!=null) notifee.muiAction(this, new Integer(1<<btni[i]), null);
          return true;
          }
        }
    return false;
    }

/** Alter this object via script string 'token'. */
  public int applyToComponent(String target, String token, int fudge, Object args[], int nargs)
    {
    // Result codes: -2 not this button set, 0 button disabled, 1 used, -1 label matched but the
    // arguments are unusable.
    if (!target.equals(codeMuiStdBtn)) return MuiScriptListener.NOTME;				// not for me
    // With fudge 0 a token without scriptPrefix is rejected before any label is compared.
    if (fudge==0 && scriptPrefix.length()>=0 && !token.startsWith(scriptPrefix)) return MuiScriptListener.NOTME;
    for (int i=0; i<btns.length; i++)
      {
      int ii=btni[i];
      if (StringX.fudgeEquals(scriptPrefix+stdScriptLabels[ii], token, fudge))
        {
        if (nargs==0)
          {
          if (!isEnabledBit(ii))						// don't do button press if disabled
            return MuiScriptListener.INACTIVE;
          if (notifee!=null) notifee.muiAction(this, new Integer(1<<ii), null);
          return MuiScriptListener.APPLIED;									// found and used
          }
        // args[0] is the cell label and args[1] is codeBBSrc or codeBBDst.
        if (nargs>=2 && args[0] instanceof RefString && args[1] instanceof RefString)
          {
          // Installing from a script is refused when options holds both CLOSE and TIPS.
          if ((MuiSystem.theBlackBoard!=null) && (options&(CLOSE|TIPS))!=(CLOSE|TIPS)) // install receiver or transmitter as requested
            {
            if (((RefString)args[1]).get().equals(codeBBSrc))
              {
              initBB(i);
              if (setupBBRcv(i, ((RefString)args[0]).get(), MuiSystem.theBlackBoard.notACell(), false))
                return MuiScriptListener.APPLIED;
              }
            if (((RefString)args[1]).get().equals(codeBBDst))
              {
              initBB(i);
              if (setupBBXmt(i, ((RefString)args[0]).get(), MuiSystem.theBlackBoard.notACell(), false))
                return MuiScriptListener.APPLIED;
              }
            }
          return MuiScriptListener.BADOBJ;								// found but wrong arguments
          }
        else
          {
          return MuiScriptListener.BADOBJ;
          }
        }
      }
    return MuiScriptListener.NOTME;
    }

/** handle notifications from dialogs */
  public void muiAction(Object source, Object uiTarget, Object e)
    {
    if (source instanceof Dialog)
      {
      // uiTarget is compared by identity with the cells handed to buildCellPickDialog. The dialog
      // has already stored the chosen address in that cell, and the setup reads it back.
      for (int i=0; i<bbRcv.length; i++)
        if (bbRcv[i]==uiTarget)
          setupBBRcv(i, null, bbRcv[i].get(), true);
      for (int i=0; i<bbXmt.length; i++)
        if (bbXmt[i]==uiTarget)
          setupBBXmt(i, null, bbXmt[i].get(), true);
      }
    }

// Inner class ------------- Btn ------------------------------------------------------------------------------------------------

/** the actual buttons */
class Btn
extends Button
implements MuiInputee
  {
  MuiStdBtn owner;
  /**
   * par1 is the bit number and par2 is the index into btns.
   */
  int par1;  int par2;									// auxiliary data - bit number and button index
  public Btn(MuiStdBtn owner, String label, int par1, int par2) 				// this.owner is notifee for the dialogs opened from the popup menu
      { super(label); this.par1=par1; this.par2=par2; this.owner=owner; MuiStyle.setStyle(this);
      if (!MuiStyle.accessibleDefaultFonts)
        { if ((MuiStdBtn.this.options&OPTIONS)!=0) setFont(MuiStyle.smallBtnFont());
          if ((MuiStdBtn.this.options&TINYFONT)!=0) setFont(MuiStyle.tinyBtnFont());
        }
      }
  public Dimension getPreferredSize()
    {
    Dimension d=super.getPreferredSize();
    // Example: a small font 12 high gives 12+max(6,3)=18. A font 32 high gives 32+8=40. The tiny
    // font keeps the AWT height.
    if (MuiStyle.btnFont().equals(getFont())) d.height=MuiStyle.getFieldSize(0, getFontMetrics(getFont())).height;
    if (MuiStyle.smallBtnFont().equals(getFont()))
      {
      FontMetrics fm=getFontMetrics(getFont());
      d.height=fm.getHeight()+Math.max(6, fm.getHeight()/4);
      }
    return d;
    }
  public Dimension getMinimumSize()
    {
    Dimension d=super.getMinimumSize();
    if (MuiStyle.btnFont().equals(getFont())) d.height=MuiStyle.getFieldSize(0, getFontMetrics(getFont())).height;
    if (MuiStyle.smallBtnFont().equals(getFont()))
      {
      FontMetrics fm=getFontMetrics(getFont());
      d.height=fm.getHeight()+Math.max(6, fm.getHeight()/4);
      }
    return d;
    }
  public Dimension getMaximumSize()
    {
    Dimension d=super.getMaximumSize();
    if (MuiStyle.btnFont().equals(getFont())) d.height=MuiStyle.getFieldSize(0, getFontMetrics(getFont())).height;
    if (MuiStyle.smallBtnFont().equals(getFont()))
      {
      FontMetrics fm=getFontMetrics(getFont());
      d.height=fm.getHeight()+Math.max(6, fm.getHeight()/4);
      }
    return d;
    }
  public void muiAction(Object source, Object uiTarget, Object e)
    {
    if (source instanceof MuiMenuItem)
      { 
      String eLabel0=((MuiMenuItem)source).getScriptLabel0();
      if (eLabel0.equals(eMesgTip))
        {
        MuiStdBtn.this.new TipDialog(MuiDialog.parentMuiFrameOf(this), owner,
          new Frase(getLabel()), (stdScriptLabels[par1]!=null?stdScriptLabels[par1]:""), owner.tiptext(par2));
        return;
        }
      else if (eLabel0.equals(eMesgBBSrcDst))
        {
        // Ensures the cells exist before they are passed to the pick dialog.
        MuiStdBtn.this.initBB(par2);
        MuiSystem.theBlackBoard.buildCellPickDialog(owner, owner, new Frase(xBBTitle+MuiDialog.xTcs()+getLabel()),
          xMesgBBSrcE, bbRcv[par2], xMesgBBDstE, bbXmt[par2]);
        return;
        }
      }
    }
  }

} // MuiStdBtn
