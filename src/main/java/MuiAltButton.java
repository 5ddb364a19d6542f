/*
 * A button with two alternate appearances, picked by an integer logical state. Each of two slots
 * pairs a state value with a label and an optional font and colours. updateDisplay applies the
 * first slot whose value equals logicalstate, or shows the number itself when none matches. While
 * MuiAWT reports the display frozen, setState only records the value; a later setEnabled or
 * setActive call made while not frozen redraws it, because displaystate lags behind. sendBB writes
 * the state to the blackboard cell held in bbXmt.
 */
import java.awt.Color;
import java.awt.Font;

class MuiAltButton extends MuiButton
{
  /*--------Fields------------------------------------------------------------*/

  protected boolean sense ;
  protected String[] labels = new String[2] ;
  protected Font[] fonts = new Font[2] ;
  protected Color[] foregrounds = new Color[2] ;
  protected Color[] backgrounds = new Color[2] ;
  /**
   * states[i] is the logical value that selects labels[i], fonts[i], foregrounds[i] and
   * backgrounds[i]; if both hold the same value, slot 0 always wins.
   */
  protected int[] states = { 0, 1} ;
  protected int logicalstate ;
  /**
   * Last state drawn; it differs from logicalstate only after a setState made while the display
   * was frozen.
   */
  protected int displaystate ;

  /*--------Constructors------------------------------------------------------*/

  public MuiAltButton(MuiInputee notifee,
                      MoiFrase frase,
                      String label0,
                      String label1,
                      int state0, int state1,
                      String scriptlabel,
                      int flags,
                      int minW)
  {
    super(notifee, frase, label0, scriptlabel, flags, minW) ;
    active = active ;
    states[0] = state0 ;
    states[1] = state1 ;
    labels[0] = label0 ;
    labels[1] = label1 ;
    // With no script label given, one is built from both raw labels, e.g. "On" and "Off" give
    // "On/Off", and null with "Off" gives "/Off"; it uses the text from before frase.xyz
    // translation.
    if (scriptlabel==null)
      this.scriptLabel = (label0==null? "":label0)+"/"+(label1==null? "":label1) ;
    if (frase != null)
    {
      labels[0] = frase.xyz(labels[0],"button") ;
      labels[1] = frase.xyz(labels[1],"button") ;
    }
    // Starting in state0 means slot 0's appearance is applied at once.
    logicalstate = state0 ;
    updateDisplay() ;
  }

  public MuiAltButton(MuiInputee notifee,
                      MoiFrase frase,
                      String label0,
                      String label1,
                      int state0,	int state1,
                      Font  font0,      Font  font1,
                      Color fg0,        Color fg1,
                      Color bg0,        Color bg1,
                      String scriptlabel,
                      int flags,
                      int minW)
  {
    super(notifee, frase, label0, scriptlabel, flags, minW) ; 
    active = active ;
    states[0] = state0 ;
    states[1] = state1 ;
    labels[0] = label0 ;
    labels[1] = label1 ;
    if (scriptlabel==null)
      this.scriptLabel = (label0==null? "":label0)+"/"+(label1==null? "":label1) ;
    if (frase != null)
    {
      labels[0] = frase.xyz(labels[0],"button") ;
      labels[1] = frase.xyz(labels[1],"button") ;
    }
    this.fonts[0] = font0 ;
    this.fonts[1] = font1 ;
    this.foregrounds[0] = fg0 ;
    this.foregrounds[1] = fg1 ;
    this.backgrounds[0] = bg0 ;
    this.backgrounds[1] = bg1 ;
    logicalstate = state0 ;
    updateDisplay() ;
  }

  /*--------Methods-----------------------------------------------------------*/

  private void updateDisplay()
  {
    for (int index=0; index<labels.length; index++)
    {
      // Example: states {0,1} with logicalstate 1 picks labels[1]; a null font or colour leaves
      // the component's current one in place.
      if (states[index] == logicalstate)
      {
        // The calls go to super, so this class's own setFont, setForeground and setBackground
        // overrides, with their MuiStyle accessibility checks, are not applied here.
        super.setLabel(labels[index]) ;
        if (fonts[index]!=null)
          super.setFont(fonts[index]) ;
        if (foregrounds[index] != null)
          super.setForeground(foregrounds[index]) ;
        if (backgrounds[index]!= null)
          super.setBackground(backgrounds[index]) ;
        displaystate = logicalstate ;
        return ;
      }
    }
    // No slot matches, e.g. logicalstate 5 with states {0,1}: the label becomes "5", and font and
    // colours stay unchanged.
    super.setLabel(Integer.toString(logicalstate)) ;
    displaystate = logicalstate ;
  }

  public int getState()
  {
    return logicalstate ;
  }

  public void setState(int state)
  {
    if (logicalstate == state)
      return ;
    // Frozen display: only the logical value changes, and displaystate keeps the old one so a
    // later catch-up can tell a redraw is due.
    if (MuiAWT.isDisplayFrozen())
      logicalstate = state ;
    else
    {
      logicalstate = state ;
      updateDisplay() ;
    }
  }

  public void setEnabled(boolean b)
  {
    if (!MuiAWT.isDisplayFrozen())
    {
      // Redraw a state change that setState recorded while the display was frozen.
      if ( (displaystate!=logicalstate))
        updateDisplay() ;
    }
    super.setEnabled(b) ;
  }

  public void setActive(boolean active, int flags)
  {
    if (!MuiAWT.isDisplayFrozen())
    {
      if ( (displaystate!=logicalstate))
        updateDisplay() ;
    }
    super.setActive(active,flags) ;
  }

  public void setLabel(String l)
  {
    super.setLabel(l) ;
  }

  public void setFont(Font f)
  {
    // With accessible default fonts on, outside font requests are dropped; the colour setters
    // below do the same for accessible colours.
    if (!MuiStyle.accessibleDefaultFonts)
      super.setFont(f) ;
  }

  public void setForeground(Color fg)
  {
    if (MuiStyle.accessibleDefaultColors)
      return ;
    super.setForeground(fg) ;
  }

  public void setBackground(Color bg)
  {
    if (MuiStyle.accessibleDefaultColors)
      return ;
    super.setBackground(bg) ;
  }

  /*-------- MuiGui ---------------------------------------------------------*/

  protected void sendBB() {
    if (bbXmt==null) return ;
    int cell = bbXmt.get() ;
    // notACell is the blackboard's marker for no cell, so nothing is sent.
    if (cell==MuiSystem.theBlackBoard.notACell()) return ;

    boolean active = this.active ;
    Color color = getForeground() ;
    // Bit 0 is active, bit 1 is set when the foreground equals MuiStyle.foreColor, and the state
    // sits from bit 8 up; e.g. active, default colour, state 1 gives 1|2|256 = 259.
    int stat = 0 |
              (active?1:0) |
              (color.equals(MuiStyle.foreColor)?2:0) |
              logicalstate<<8 ;
    // Comma-separated text: activity, foreground as (r,g,b), the label of the matching slot or
    // else the state number, then the state, e.g. "Active,(0,0,0),On,1".
    String msg = (active? "Active" : "Inactive") + "," +
      "(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "),"+
      (states[0]==logicalstate? labels[0] :
        states[1]==logicalstate? labels[1] : Integer.toString(logicalstate)) + "," +
      logicalstate ;

    MuiSystem.theBlackBoard.setCell(cell, parentWindowOf(),
      StringX.sub0string(scriptLabel), new RefIntVar(stat), msg) ;
  }
}
