/*
 * Wraps one AWT Button in a MuiComponent container and turns its presses into muiAction calls on a
 * single notifee, whether they come from a click, the Enter key, a replayed script line or a
 * blackboard cell whose value is nonzero. Each real press is posted to the script recorder unless
 * option 0x400 is set, and applyToComponent replays those lines by matching the code ID and the
 * script label. A right-button popup lets the user open the tip dialog or a cell-pick dialog,
 * which fills the receive cell (bbRcv) and the transmit cell (bbXmt). Changes to the active state
 * and the foreground colour are pushed to the transmit cell by sendBB. The options bits and the
 * columns count also decide the font and the width of the component.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//=======================================================
class MuiButton extends MuiComponent implements
  ActionListener, MouseListener, MouseMotionListener,
  MuiBlackBoardListener, MuiScriptListener, MuiInputee, KeyListener,
  MuiStyleRefreshDisplayTag
{
  /**
   * Option bits kept in options. setOptions can change only these four, and it keeps every other
   * bit, such as 0x80, 0x300 and 0x400, as the constructor set it.
   */
  public static final int SMALLFONT = 0x0040;
  public static final int PADINCDEC = 0x0008;
  public static final int EXTENDINCDEC = 0x8000;
  public static final int TINYFONT = 0x00020000;

  /**
   * Code ID posted with every recorded script line; applyToComponent rejects any line whose code
   * ID differs, so the two uses must stay identical.
   */
  private static final String codeMuiButton = "MuiButton";

  protected int id;
  /**
   * Name used to match script lines and to label blackboard cells. After the constructor or
   * setLabel(MoiFrase, ...) it is never null: it falls back from eLabel to xLabel and then to "".
   */
  protected String scriptLabel;
  /**
   * Text from frase.xyz, or xLabel when there is no frase; it is used only as the tip dialog
   * title, since the Button itself is created with xLabel.
   */
  private String label;
  /**
   * When nonzero, the size methods take the width of this many input-field columns instead of the
   * button's own width.
   */
  protected int columns;
  int options; //see MuiStdBtn
  protected Button btn;

//=======================================================
  public MuiButton(MuiInputee notifee, MoiFrase frase,
    String xLabel)
  {
    this(notifee, frase, xLabel, null);
  }
  public MuiButton(MuiInputee notifee, MoiFrase frase,
    String xLabel, int columns)
  {
    this(notifee, frase, xLabel, null, columns);
  }
  public MuiButton(MuiInputee notifee, MoiFrase frase,
    String xLabel, int columns, int options)
  {
    this(notifee, frase, xLabel, null, columns, options);
  }
  public MuiButton(int id, MuiInputee notifee, MoiFrase frase,
    String xLabel, int columns, int options)
  {
    this(id, notifee, frase, xLabel, null, columns, options);
  }
  public MuiButton(MuiInputee notifee, MoiFrase frase,
    String xLabel, String eLabel)
  {
    this(notifee, frase, xLabel, eLabel, 0);
  }
  public MuiButton(MuiInputee notifee, MoiFrase frase,
    String xLabel, String eLabel, int columns)
  {
    this(notifee, frase, xLabel, eLabel, 0, columns);
  }
  public MuiButton(MuiInputee notifee, MoiFrase frase,
    String xLabel, String eLabel, int columns, int options)
  {
    this(0, notifee, frase, xLabel, eLabel, columns, options);
  }
  /**
   * Every other constructor ends here. The Button is added as the only child, and layout stretches
   * it over the whole component.
   */
  public MuiButton(int id, MuiInputee notifee, MoiFrase frase,
    String xLabel, String eLabel, int columns, int options)
  {
    super(notifee);
    this.label = frase == null ? xLabel : frase.xyz(xLabel, "button");
    this.btn = new Button(xLabel);
    add(this.btn);

    this.notifee = notifee;
    this.options = options;
    this.columns = columns;
    this.scriptLabel = eLabel;
    this.id = id;

    // Fallback chain: eLabel, then xLabel, then "". Later code calls StringX.sub0string and
    // equality checks on scriptLabel without null checks.
    if(this.scriptLabel == null)
      this.scriptLabel = xLabel;
    if(this.scriptLabel == null)
      this.scriptLabel = "";

    MuiStyle.setStyle(this.btn);
    MuiStyle.setStyle(this);

    // The font options apply only when accessible default fonts are off. TINYFONT is tested
    // second, so it wins when both it and SMALLFONT are set.
    if(!MuiStyle.accessibleDefaultFonts)
    {
      if((this.options&SMALLFONT) != 0) this.btn.setFont(MuiStyle.smallBtnFont());
      if((this.options&TINYFONT) != 0) this.btn.setFont(MuiStyle.tinyBtnFont());
    }

    this.btn.addActionListener(this);
    this.btn.addKeyListener(this);
    //0x300: blackboard source/destination option bits
    if((options&0x300) == 0
       || MuiStyle.allowToolTips())
    {
      // mouseClicked and mouseReleased, which open the popup, and the tip handling run only
      // through this listener. With any 0x300 bit set and tooltips disallowed, the button has no
      // context menu.
      this.btn.addMouseListener(this);
    }
  }

  /**
   * The receiver is removed only if bbRcv was created by initBB and holds a real cell; a button
   * that never joined the blackboard skips it.
   */
  protected void finalize() throws Throwable
  {
    if(bbRcv != null && bbRcv.get() != MuiSystem.theBlackBoard.notACell())
      MuiSystem.theBlackBoard.removeReceiver(this);
    tipCancel();
    super.finalize();
  }

  public void setOptions(int newOptions)
  {
    synchronized(this)
    {
      // The & operators bind before |, so this keeps the old non-font, non-width bits and takes
      // the four allowed bits from newOptions; e.g. options 0x0408 and newOptions 0x0041 give
      // 0x0440 (PADINCDEC cleared, SMALLFONT set, 0x400 kept, bit 0x01 ignored).
      this.options = (this.options&~PADINCDEC&~EXTENDINCDEC&~SMALLFONT&~TINYFONT|
                      newOptions&(PADINCDEC|EXTENDINCDEC|SMALLFONT|TINYFONT));
    }
  }
  public int getOptions()
  {
    return(this.options);
  }
  /**
   * Sets the script name and the tip-dialog title only; the text shown on the button is changed by
   * setLabel(String).
   */
  public void setLabel(MoiFrase frase, String xLabel, String eLabel)
  {
    if(eLabel != null)
      this.scriptLabel = eLabel;
    else if(xLabel != null)
      this.scriptLabel = xLabel;
    else
      this.scriptLabel = "";
    if(frase != null)
      label = frase.xyz(xLabel, "button");
    else
      label = xLabel;
  }

//=======================================================
  public void actionPerformed(ActionEvent evt)
  {
    // The tip is dismissed before any check, so even a rejected or foreign click closes it.
    tipCancel();
    // The appearance for the current active state picks between appear1 and appear0; a value of 5
    // rejects the press with a beep and records nothing.
    if((this.active ? this.appear1 : this.appear0) == 5)
    {
      MuiStyle.beepOnInputReject();
      return;
    }
    if(!evt.getSource().equals(this.btn))
      return;
    //0x400: no script recording
    if((this.options&0x400) == 0)
    {
      // The press is posted before the notifee runs, so it is recorded even if the notifee throws.
      MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
      if(recorder != null)
        recorder.post(this, codeMuiButton, StringX.sub0string(this.scriptLabel));
    }
    // For an AWT Button with no action command set, getActionCommand returns the label, so the
    // notifee normally gets the visible text.
    if(this.notifee != null)
      this.notifee.muiAction(this, evt.getActionCommand(), null);
  }
  /**
   * The Enter key repeats the actionPerformed path, but only while the button has focus. It gives
   * no beep on rejection and passes getLabel directly.
   */
  public void keyPressed(KeyEvent e)
  {
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      if(!e.getSource().equals(this.btn))
        return;
      if(!this.btn.hasFocus())
        return;
      if((this.active ? this.appear1 : this.appear0) == 5)
        return;
      if((this.options&0x400) == 0)
      {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if(recorder != null)
          recorder.post(this, codeMuiButton,
            StringX.sub0string(this.scriptLabel));
      }
      if(this.notifee != null)
        this.notifee.muiAction(this, this.btn.getLabel(), null);
    }
  }
  public void keyTyped(KeyEvent e){}
  public void keyReleased(KeyEvent e){}
  /**
   * Delegates to the deprecated layout(), so both entry points size the inner button the same way.
   */
  public void doLayout()
  {
    layout();
  }
  public void layout()
  {
    Dimension d = getSize();
    // With PADINCDEC and nonzero columns, a strip of getButtonsWidth on the right is left free;
    // e.g. a width of 120 and a buttons width of 20 give a button 100 wide. With EXTENDINCDEC
    // alone the size methods still add the strip, but the button fills it.
    this.btn.setBounds(0,0,
      d.width - ((this.options&MuiButton.PADINCDEC) != 0  && this.columns != 0 ?
        MuiStyle.getButtonsWidth()
        : 0),
      d.height);
  }
  public void setBackground(Color c)
  {
    // With accessible default colours, the style colours are left untouched on both the button and
    // the container.
    if(MuiStyle.accessibleDefaultColors) return;
    this.btn.setBackground(c);
    super.setBackground(c);
  }
  public Color getBackground()
  {
    return(super.getBackground());
  }
  public String getScriptLabel0()
  {
    return(StringX.sub0string(this.scriptLabel));
  }
  public String getScriptLabel()
  {
    return(getScriptLabel0());
  }
  public void setEnabled(boolean xActive)
  {
    // Unchanged state returns early, so no redundant blackboard update is sent.
    if(this.active == xActive) return;
    this.active = xActive;
    // While the display is frozen, the peer is not touched, but active still changes and sendBB
    // still reports it.
    if(!MuiAWT.isDisplayFrozen())
    {
      this.btn.setEnabled(xActive);
      if(!xActive) tipCancel();
    }
    sendBB();
  }
  public void setActive(boolean xActive, int appearance)
  {
    // Skips only when the active flag and both appearances already match; setting appearance
    // always overwrites both appear0 and appear1.
    if(this.active == xActive && this.appear0 == appearance
      && this.appear1 == appearance) return;
    this.active = xActive;
    this.appear0 = this.appear1 = appearance;
    if(!MuiAWT.isDisplayFrozen())
    {
      this.btn.setEnabled(xActive);
      if(!xActive) tipCancel();
    }
    sendBB();
  }
  public void setForeground(Color c)
  {
    if(MuiStyle.accessibleDefaultColors) return;
    this.btn.setForeground(c);
    // Unlike setBackground, a foreground change is pushed to the transmit cell, because sendBB
    // reports the foreground.
    sendBB();
  }
  public Color getForeground()
  {
    // With accessible colours, the container's colour is reported, since setForeground never
    // reached the button.
    if(MuiStyle.accessibleDefaultColors) return(super.getForeground());
    return(this.btn.getForeground());
  }
  public String getLabel()
  {
    return(this.btn.getLabel());
  }
  /**
   * Changes only the visible text; scriptLabel, and so script matching and blackboard names, stay
   * as they were.
   */
  public void setLabel(String l)
  {
    this.btn.setLabel(l);
  }
  public void setFont(Font f)
  {
    if(!MuiStyle.accessibleDefaultFonts) this.btn.setFont(f);
  }
  public Font getFont()
  {
    return(this.btn.getFont());
  }

  /**
   * Writes state to the transmit cell: bit 0x01 means active and bit 0x02 means the foreground
   * equals MuiStyle.foreColor. For example, an active button in that colour, RGB 0,0,0, gives flag
   * 3 and "Active,(0,0,0)". It does nothing before initBB or while the cell is notACell.
   */
  protected void sendBB()
  {
    if(bbXmt == null) return;
    int cell=bbXmt.get();
    if(cell==MuiSystem.theBlackBoard.notACell()) return;
    boolean xActive = this.active;
    Color forgnd = getForeground();
    int flag = 0;
    if(xActive) flag |= 0x01;
    if(forgnd.equals(MuiStyle.foreColor)) flag |= 0x02;
    String strData = (xActive?"Active":"Inactive")+","
      +"("+forgnd.getRed()+","+forgnd.getGreen()+","+forgnd.getBlue()+")";
    MuiSystem.theBlackBoard.setCell(cell, parentWindowOf(),
      StringX.sub0string(this.scriptLabel), new RefIntVar(flag), strData);
  }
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
    // The popup is raised on click on Linux and on release elsewhere, and mousePressed ignores it,
    // so each platform shows the menu once.
    if(isLinux && isMyPopupTrigger(e))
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
    if(!isLinux && isMyPopupTrigger(e))
    {
      mousePopupTriggered(e);
      e.consume();
    }
  }
  public void mouseMoved(MouseEvent e)
  {
    tipReset(e);
  }
  public void mouseDragged(MouseEvent e)
  {
    tipReset(e);
  }
  /**
   * Builds a tip item, enabled only when tip text exists, a blackboard item, enabled only when a
   * blackboard exists, and Cancel. Picked items return through muiAction with the MuiMenuItem as
   * sender. The popup is added to this component before show so that it has a parent.
   */
  private void mousePopupTriggered(MouseEvent e)
  {
    //0x80: standard context menu off, the notifee handles the popup
    if((this.options&0x80) != 0)
    {
      if(this.notifee != null) this.notifee.muiAction(this, e, null);
      return;
    }
    MuiPopupMenu popup = new MuiPopupMenu(this);
    MuiMenuItem item = null;
    item = new MuiMenuItem(null, MuiComponent.xMesgTip, MuiComponent.eMesgTip);
    item.setEnabled(tiptext()!=null);
    popup.add(item);
    item = new MuiMenuItem(null, MuiComponent.xMesgBBSrcDst, MuiComponent.eMesgBBSrcDst);
    item.setEnabled(MuiSystem.theBlackBoard != null);
    popup.add(item);
    popup.addSeparator();
    popup.add(new MuiMenuItem(MuiComponent.xMesgCancel));
    add(popup);
    popup.show(this, 0, 0);
  }
  /**
   * Motion events, which reset the tip timer, are listened for only while a tip is set, so
   * components without tips get no motion traffic.
   */
  public void setTip(MoiFrase frase, String xTip, String eTip)
  {
    super.setTip(frase, xTip, eTip);
    if(this.tip0 == null && this.tip1 == null)
      removeMouseMotionListener(this);
    else
      addMouseMotionListener(this);
  }
  /**
   * Drops any earlier receiver and resets bbRcv to notACell, then parses strData or, if it is
   * null, takes ifNull and derives strData from it. The receiver is registered only when the
   * result is a real cell, so a failed parse leaves the button listening to nothing. bbRcv must
   * already exist, so initBB runs first.
   */
  private boolean setupBBRcv(String strData, int ifNull, boolean doScript)
  {
    boolean success = false;
    synchronized(bbRcv)
    {
      MuiSystem.theBlackBoard.removeReceiver(this); //remove previous receivers if any
      bbRcv.set(MuiSystem.theBlackBoard.notACell());
      MoiStr msb = MuiSystem.theBlackBoard.getMoiStr();
      if(strData != null)
        try
        {
          msb.strValue(strData, bbRcv);
          success = true;
        }
        catch(NumberFormatException e){}
        catch(IllegalArgumentException e){}
      else
        try
        {
          bbRcv.set(ifNull);
          strData = msb.valueStr(bbRcv);
          success = true;
        }
        catch(IllegalArgumentException e){}
      if(bbRcv.get() != MuiSystem.theBlackBoard.notACell())
        MuiSystem.theBlackBoard.addReceiver(this, bbRcv.get(),
          AwtX.parentWindowOf(this), StringX.sub0string(this.scriptLabel));
    }
    // doScript is false when a script line is being replayed, so replaying does not record the
    // same setup again; the "BBSrc" tag is what applyToComponent matches.
    if(success && doScript)
    {
      if((this.options&0x400) == 0)
      {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if(recorder != null)
          recorder.post(this, codeMuiButton, StringX.sub0string(this.scriptLabel), strData,
            "BBSrc");
      }
    }
    return(success);
  }
  /**
   * Like setupBBRcv, but it only stores the cell: nothing is registered, and the cell is first
   * written at the next sendBB. It records with the "BBDst" tag.
   */
  private boolean setupBBXmt(String strData, int ifNull, boolean doScript)
  {
    boolean success = false;
    synchronized(bbXmt)
    {
      bbXmt.set(MuiSystem.theBlackBoard.notACell());
      MoiStr msb = MuiSystem.theBlackBoard.getMoiStr();
      if(strData != null)
        try
        {
          msb.strValue(strData, bbXmt);
          success = true;
        }
        catch(NumberFormatException e){}
        catch(IllegalArgumentException e){}
      else
        try
        {
          bbXmt.set(ifNull);
          strData = msb.valueStr(bbXmt);
          success = true;
        }
        catch(IllegalArgumentException e){}
    }
    if(success && doScript)
    {
      if((this.options&0x400) == 0)
      {
        MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
        if(recorder != null)
          recorder.post(this, codeMuiButton, StringX.sub0string(this.scriptLabel), strData,
            "BBDst");
      }
    }
    return(success);
  }
  public void muiAction(Object sender, Object data, Object data2)
  {
    // The cell-pick dialog hands back the same RefInt objects it was given, so identity with bbRcv
    // or bbXmt tells which cell was chosen.
    if((sender instanceof Dialog) && data == bbRcv)
    {
      setupBBRcv(null, ((RefInt)data).get(), true);
    }
    if((sender instanceof Dialog) && data == bbXmt)
    {
      setupBBXmt(null, ((RefInt)data).get(), true);
    }
    if((sender instanceof MuiMenuItem))
    {
      String scriptLabel0 = ((MuiMenuItem)sender).getScriptLabel0();
      // Menu items are matched by their script label, the e* constants passed when the popup built
      // them.
      if(scriptLabel0.equals(MuiComponent.eMesgTip))
      {
        new MuiComponent.TipDialog(MuiDialog.parentMuiFrameOf(this), this, new Frase(this.label!=null?this.label:""),
          this.scriptLabel!=null?StringX.sub0string(this.scriptLabel):"", tiptext());
        return;
      }
      if(scriptLabel0.equals(MuiComponent.eMesgBBSrcDst))
      {
        initBB();
        MuiSystem.theBlackBoard.buildCellPickDialog(this, this,
          new Frase(MuiStdBtn.xBBTitle+MuiDialog.xTcs()+this.btn.getLabel()),
          MuiComponent.xMesgBBSrcE, bbRcv, MuiComponent.xMesgBBDstE, bbXmt);
        return;
      }
    }
  }
  /**
   * Fires the button when the receive cell evaluates to a nonzero number and returns true if it
   * did. A disabled button never fires. A bad cell (null value) fires only when it has a non-empty
   * comment. A value of 0 returns false and 2.5 fires, and a value that RefFlintVar rejects
   * returns false.
   */
  public boolean cellEvaluated(int cell, RefObj value, String comment, boolean itself)
  {
    if(!active) return(false); //disabled
    if(value == null) //bad cell
    {
      if(comment.length() > 0)
      {
        if(this.notifee != null)
          this.notifee.muiAction(this, this.btn.getLabel(), null);
        return(true);
      }
      return(false);
    }
    try
    {
      RefFlintVar f = new RefFlintVar(0L);
      f.set(value);
      if(f.getDbl() == 0) return(false); //condition not true
      if(this.notifee != null)
        this.notifee.muiAction(this, this.btn.getLabel(), null);
      return(true);
    }
    catch(IllegalArgumentException e)
    {
    //illegal values
    }
    return(false);
  }
  /**
   * A matching line with no arguments presses the button, unless it is inactive. Two RefString
   * arguments replay a blackboard setup tagged "BBSrc" or "BBDst", which is refused when both
   * 0x300 bits are set. When the appearance is 5 the line counts as APPLIED without any effect.
   */
  public int applyToComponent(String codeID, String scriptLabel, int fudge,
    Object[] args, int argc)
  {
    if(!codeID.equals(codeMuiButton)) return MuiScriptListener.NOTME;
    if(!StringX.sub0fudgeEquals(scriptLabel, this.scriptLabel, fudge))
      return MuiScriptListener.NOTME;
    if((this.active ? this.appear1 : this.appear0) == 5)
      return MuiScriptListener.APPLIED;
    if(argc == 0)
    {
      if(!this.active) return MuiScriptListener.INACTIVE;
      if(this.notifee != null)
        this.notifee.muiAction(this, this.btn.getLabel(), null);
      return MuiScriptListener.APPLIED;
    }
    // Anything other than a plain press needs at least two RefString arguments: the cell text
    // first, then the tag.
    if(argc < 2 || !(args[0] instanceof RefString)
       || !(args[1] instanceof RefString))
      return MuiScriptListener.BADOBJ;

  //blackboard receive (setup) script
    if(MuiSystem.theBlackBoard != null
       && (this.options&0x300) != 0x300)
    {
      if(((RefString)args[1]).get().equals("BBSrc"))
      {
        initBB();
        if(setupBBRcv(((RefString)args[0]).get(), MuiSystem.theBlackBoard.notACell(), false))
          return MuiScriptListener.APPLIED;
      }
      if(((RefString)args[1]).get().equals("BBDst"))
      {
        initBB();
        if(setupBBXmt(((RefString)args[0]).get(), MuiSystem.theBlackBoard.notACell(), false))
          return MuiScriptListener.APPLIED;
      }
    }
    return MuiScriptListener.BADOBJ;
  }
  /**
   * The width comes from the columns field size, plus the buttons width under either width option.
   * The height follows the font: btnFont takes the field height, and smallBtnFont takes its height
   * plus max(6, height/4), e.g. 12 gives 18 and 32 gives 40.
   */
  public Dimension getPreferredSize()
  {
    Dimension d = this.btn.getPreferredSize();
    if(this.columns != 0)
    {
      d.width = MuiStyle.getFieldSize(this.columns, getFontMetrics(
        MuiStyle.accessibleDefaultFonts ?
          this.btn.getFont() : MuiStyle.inputFont())).width;
      if((this.options
          &(MuiButton.PADINCDEC|MuiButton.EXTENDINCDEC)) != 0)
        d.width += MuiStyle.getButtonsWidth();
    }
    if(MuiStyle.btnFont().equals(this.btn.getFont()))
      d.height = MuiStyle.getFieldSize(this.columns, getFontMetrics(
        this.btn.getFont())).height;
    if(MuiStyle.smallBtnFont().equals(this.btn.getFont()))
    {
      FontMetrics fontMet = getFontMetrics(this.btn.getFont());
      d.height = fontMet.getHeight() + Math.max(6, fontMet.getHeight()/4);
    }
    return(d);
  }
  public Dimension getMinimumSize()
  {
    Dimension d = this.btn.getMinimumSize();
    if(this.columns != 0)
    {
      d.width = MuiStyle.getFieldSize(this.columns, getFontMetrics(
        MuiStyle.accessibleDefaultFonts ?
          this.btn.getFont() : MuiStyle.inputFont())).width;
      if((this.options
          &(MuiButton.PADINCDEC|MuiButton.EXTENDINCDEC)) != 0)
        d.width += MuiStyle.getButtonsWidth();
    }
    if(MuiStyle.btnFont().equals(this.btn.getFont()))
      d.height = MuiStyle.getFieldSize(this.columns, getFontMetrics(
        this.btn.getFont())).height;
    if(MuiStyle.smallBtnFont().equals(this.btn.getFont()))
    {
      FontMetrics fontMet = getFontMetrics(this.btn.getFont());
      d.height = fontMet.getHeight() + Math.max(6, fontMet.getHeight()/4);
    }
    return(d);
  }
  /**
   * Unlike the preferred and minimum sizes, the column width here always uses the input font, even
   * with accessible default fonts.
   */
  public Dimension getMaximumSize()
  {
    Dimension d = this.btn.getMaximumSize();
    if(this.columns != 0)
    {
      d.width = MuiStyle.getFieldSize(this.columns, getFontMetrics(
        MuiStyle.inputFont())).width;
      if((this.options&(MuiButton.PADINCDEC|MuiButton.EXTENDINCDEC)) != 0)
        d.width += MuiStyle.getButtonsWidth();
    }
    if(MuiStyle.btnFont().equals(this.btn.getFont()))
      d.height = MuiStyle.getFieldSize(this.columns, getFontMetrics(
        this.btn.getFont())).height;
    if(MuiStyle.smallBtnFont().equals(this.btn.getFont()))
    {
      FontMetrics fontMet = getFontMetrics(this.btn.getFont());
      d.height = fontMet.getHeight() + Math.max(6, fontMet.getHeight()/4);
    }
    return(d);
  }

  public int getId() { return(id); }
}
