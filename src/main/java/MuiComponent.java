/*
 * An abstract panel base for input controls. It keeps an active flag with separate inactive and
 * active appearance codes, a tooltip text for each state, and at most one live tooltip. tipInit
 * opens a tooltip from a mouse event, tipReset restarts its timer and position, and tipCancel,
 * also run from finalize, disposes it. Menu and prefix strings are reassigned once when the class
 * loads, and initBB creates the blackboard cell references lazily. TipDialog shows a tip's full
 * text in a dialog that rewraps on resize.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

abstract class MuiComponent extends MuiPanel {

    protected boolean active = true;
    /**
     * Appearance code used while inactive. appear1 is the one used while active, and getAppear
     * picks between them.
     */
    protected int appear0 = 0;
    protected int appear1 = 0;
    protected MuiInputee notifee;
    protected MuiToolTip tooltip;
    protected String tip0;
    protected String tip1;

    public MuiComponent(MuiInputee notifee) {
        super(null);
        this.notifee = notifee;
    }

    /**
     * Disposes any tooltip still open when the component is collected.
     */
    protected void finalize() throws Throwable {
        tipCancel();
        super.finalize();
    }

    public void dispose() {  }

    public void setActive(boolean active, int appear0, int appear1) {
      synchronized(this) {
        this.active = active;
        this.appear0 = appear0;
        this.appear1 = appear1;
      }
    }

    /**
     * appear0 is set first and then copied into appear1, so both codes end up equal; for example
     * setActive(true, 3) leaves appear0 and appear1 both 3.
     */
    public void setActive(boolean active, int appear) {
      synchronized(this) {
        this.active = active;
        this.appear0 = appear;
        this.appear1 = appear0;
      }
    }

    public boolean getActive() { return active; }
    public int getAppear() { return active ? appear1: appear0; }
    public int getInactiveAppear() { return appear0; }
    public int getActiveAppear() { return appear1; }
    public boolean isInfocus() {return false;}

    protected void tipReset(MouseEvent e) {
        // The unlocked null test skips the lock when there is no tooltip. The test is repeated
        // inside the lock because tipCancel may clear the field in the meantime.
        if (tooltip == null) return;
        synchronized(this) { 
          try {
            if (tooltip != null) {
                tooltip.resetStartTime();
                // The event point is relative to the component, so the tooltip component's screen
                // origin is added to get screen coordinates.
                Point p1 = e.getPoint();
                Point p2 = tooltip.getComponent().getLocationOnScreen();
                tooltip.resetStartCoordinates(
                  p1.x + p2.x, p1.y + p2.y);
            }
          } catch (IllegalComponentStateException icse) {}
        }
    }

    protected void tipReset() {
        if (tooltip == null) return;
        synchronized(this) {
          if (tooltip != null) tooltip.resetStartTime();
        }
    }

    protected void tipCancel() {
        if (tooltip == null) return;
        synchronized(this) {
          if (tooltip != null) {
            tooltip.dispose();
            tooltip = null;
          }
        }
    }

    /**
     * Returns tip1 while active and tip0 otherwise, the same choice tipInit(MouseEvent) makes.
     */
    protected String tiptext() { return (active) ? tip1: tip0 ; }

    protected void tipInit(MouseEvent e) {
        tipInit(e, active ?tip1 :tip0 );
    }

    protected void tipInit(MouseEvent e, String tiptext) {
        tipInit(e, this, tiptext);
    }

    protected void tipInit(MouseEvent e, Component eventSource, String tiptext) {
        // No tooltip is made while the display is frozen, when the style disallows tooltips, when
        // one already exists, or when there is no text.
        if (MuiAWT.isDisplayFrozen()) return;
        if ((tooltip == null) && MuiStyle.allowToolTips()) {
          if (tiptext == null) return;
          synchronized(this) {
            try {
              if (tooltip == null)
                {
                    Point p1 = e.getPoint();
                    Point p2 = eventSource.getLocationOnScreen();
                    // The screen position is the event point plus the source's screen origin; for
                    // example a click at (5,3) on a source at (100,200) places the tip at
                    // (105,203).
                    tooltip = new MuiToolTip( eventSource,
                        tiptext ,
                        p1.x + p2.x, p1.y + p2.y,
                        MuiStyle.toolTipFont(),
                        MuiStyle.toolTipForeColor,
                        MuiStyle.toolTipBackColor );
                }
              } catch (IllegalComponentStateException ae) {}
          }
        }
    }

    /**
     * tip0 holds the inactive text and tip1 the active one, each passed through phrases.tip when
     * phrases is given.
     */
    public void setTip(MoiFrase phrases, String inactive, String active) {
        tip0 = (phrases == null) ? inactive : phrases.tip(inactive);
        tip1 = (phrases == null) ? active : phrases.tip(active);
    }

    public void setTip(MoiFrase phrases, String active) {
        setTip(phrases, active, active);
    }

    /**
     * The static block below reassigns most strings starting with x. The e strings are never
     * reassigned there and keep the English text.
     */
    protected static String xMesgBBDstE = "BB Dst=";
    protected static String xMesgBBSrcE = "BB Src=";
    protected static String xMesgBBGetE = "BB Read=";
    protected static String xMesgBBPutE = "BB Write=";
    protected static String eMesgKeyEntry = "Key Entry";
    protected static String xMesgKeyEntry = "Key Entry";
    protected static String eMesgBB = "BlackBoard";
    protected static String xMesgBB = "BlackBoard";
    protected static String eMesgBBDst = "BlackBoard Dest.";
    protected static String xMesgBBDst = "BlackBoard Dest.";
    protected static String eMesgBBSrc = "BlackBoard Source";
    protected static String xMesgBBSrc = "BlackBoard Source";
    protected static String eMesgBBSrcDst = "BlackBoard Source & Dest.";
    protected static String xMesgBBSrcDst = "BlackBoard Source & Dest.";
    protected static String eMesgBBGet = "BlackBoard Read";
    protected static String xMesgBBGet = "BlackBoard Read";
    protected static String eMesgBBPut = "BlackBoard Write";
    protected static String xMesgBBPut = "BlackBoard Write";
    protected static String eMesgBigField = "Big Field";
    protected static String xMesgBigField = "Big Field";
    protected static String xMesgCancel = "Cancel";
    protected static String eMesgTip = "Tool Tip";
    protected static String xMesgTip = "Tool Tip";

    protected static final String codeBBSrc = "BBSrc";
    protected static final String codeBBDst = "BBDst";
    protected static final String codeBBGet = "BBRead";
    protected static final String codeBBPut = "BBWrite";
    protected static final String codeBigField = "BigField";

    protected static String xMesgHistory = "History";
    protected static String xMesgHistoryItem = "History: ";
    protected static String eMesgHistoryItem = "History: ";

    static {
        // Runs once at class load. Each x message is reassigned from moiFrases.xyz, given its
        // English default and a context of either control's prefix or control's menu.
        MoiFrases moiFrases = new MoiFrases("MuiComponent");
        xMesgBBDstE = moiFrases.xyz("BB Dst=", "control's prefix");
        xMesgBBSrcE = moiFrases.xyz("BB Src=", "control's prefix");
        xMesgBBGetE = moiFrases.xyz("BB Read=", "control's prefix");
        xMesgBBPutE = moiFrases.xyz("BB Write=", "control's prefix");
        xMesgKeyEntry =
                moiFrases.xyz("Key Entry", "control's menu");
        xMesgBB =
                moiFrases.xyz("BlackBoard", "control's menu");
        xMesgBBDst =
                moiFrases.xyz("BlackBoard Dest.", "control's menu");
        xMesgBBSrc =
                moiFrases.xyz("BlackBoard Source", "control's menu");
        xMesgBBSrcDst = moiFrases.xyz(
                "BlackBoard Source & Dest.", "control's menu");
        xMesgBBGet =
                moiFrases.xyz("BlackBoard Read", "control's menu");
        xMesgBBPut =
                moiFrases.xyz("BlackBoard Write", "control's menu");
        xMesgBigField =
                moiFrases.xyz("Big Field", "control's menu");
        xMesgCancel =
                moiFrases.xyz("Cancel", "control's menu");
        xMesgTip = moiFrases.xyz("Tool Tip", "control's menu");
        xMesgHistory =
                moiFrases.xyz("History", "control's menu");
        xMesgHistoryItem =
                moiFrases.xyz("History: ", "control's menu");
    } /* static */

    /**
     * Blackboard cell references, null until initBB sets each one to the blackboard's notACell
     * value.
     */
    protected RefInt bbXmt = null;
    protected RefInt bbRcv = null;
    protected RefInt bbGet = null;
    protected RefInt bbPut = null;
    protected MoiStr  bbStr = null;

    /**
     * Fills only the fields that are still null, so repeated calls keep existing cells. The method
     * is synchronized so two threads cannot create separate references for one field.
     */
    protected synchronized void initBB() {
        if (bbXmt == null)
            bbXmt = new RefIntVar(MuiSystem.theBlackBoard.notACell());
        if (bbRcv == null)
            bbRcv = new RefIntVar(MuiSystem.theBlackBoard.notACell());
        if (bbGet == null)
            bbGet = new RefIntVar(MuiSystem.theBlackBoard.notACell());
        if (bbPut == null)
            bbPut = new RefIntVar(MuiSystem.theBlackBoard.notACell());
        if (bbStr == null)
            bbStr = MuiSystem.theBlackBoard.getMoiStr();
    }


   private Window parentWindow = null;
   /**
    * The lookup result is cached once it is non-null; a null result is looked up again on the next
    * call.
    */
   protected Window parentWindowOf() {
    if (parentWindow == null) parentWindow = AwtX.parentWindowOf(this);
    return parentWindow;
  }

  protected static final boolean isWindows = WinPeer.isWindows();
  protected static final boolean isLinux = WinPeer.isLinux();
  // on Linux the meta-button press also opens the popup
  protected boolean isMyPopupTrigger(MouseEvent e) {
    if (e.isPopupTrigger() ) return true;
    if (isLinux && e.isMetaDown() ) return true;
    return false;
  }

  /**
   * Inner dialog that shows a tip in a text area sized from the input font, then rewraps the text
   * to the area's actual width.
   */
  class TipDialog extends MuiDialog implements ComponentListener {
    private MuiComponent parent;
    private MuiTextArea txt_tip = null;
    private String tip = null;
    public TipDialog(MuiFrame frame, MuiComponent parent, Frase phrases, String title, String tip) {
        super(frame, phrases, title, true, 100);
        this.parent = parent;
        this.tip = tip;
        setFont(MuiStyle.largeLabelFont());
        if (tip != null) {
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
              MuiStyle.inputFont());
            // The target width is twice the style's string width, counted in widths of the letter
            // n. Text wraps at cols*cw pixels, with tabs eight spaces wide.
            int cols = MuiStyle.strWidth * 2;
            int cw = fm.charWidth('n');
            String[] stringsT = Frase.toStrings(
               Frase.roff(fm, cols * cw,
                new Frase(tip), 8 * fm.charWidth(' '), "") );
            int lines = stringsT.length;
            // a single line only needs to be as wide as its text
            if (lines == 1) cols = (fm.stringWidth(stringsT[0]) + cw - 1)/ cw;
            // Example for the single-line case above: a 95-pixel line with cw 7 gives (95+6)/7 =
            // 14 columns, rounding up.
            txt_tip = new MuiTextArea( null,"",lines, cols, false, 3);
            txt_tip.addComponentListener(this);
        }
        swingSetLayout(new BorderLayout());
        if (txt_tip != null) swingAdd("Center",txt_tip);
        // pack must run before layoutTip so the text area has its real size. The area is created
        // empty and is only filled by layoutTip.
        pack();
        if (txt_tip != null) layoutTip();
        setDefaultLocation();
        setVisible(true);
    }

    // re-wraps the tip text to the current width of the text area
    private void layoutTip() {
            // Here cols is a pixel width: the area width minus one and a half scroll corner
            // widths, never below 0. For example, an area 300 wide with a 16-pixel corner leaves
            // 276.
            int cols = Math.max(0, txt_tip.getSize().width
             - WinPeer.scrollCornerDim.width
             - WinPeer.scrollCornerDim.width/2 );
            // Wraps with the area's own font, which may differ from the input font used for
            // sizing.
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
                txt_tip.getFont());
            String[] stringsT = Frase.toStrings(
               Frase.roff(fm, cols, new Frase(tip),
                 8 * fm.charWidth(' '), "") );
                txt_tip.mysetText(StringX.deparse(stringsT, "\n"));
    }

    /**
     * Rewraps the text whenever the area changes size.
     */
    public void componentResized(ComponentEvent e) {
        if (txt_tip != null) layoutTip();
    }

    public void componentMoved(ComponentEvent e){ }
    public void componentShown(ComponentEvent e){ }
    public void componentHidden(ComponentEvent e){ }
  } // class TipDialog
}
