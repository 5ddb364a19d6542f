/*
 * Shows a pin table and cabling notes in a canvas sized to its text. The constructor measures the
 * fixed font and sets the size from the longest line and the line count. paint draws the lines top
 * to bottom using the same measurements.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIELS2Description extends MuiCanvas
{
  /**
   * dx is the width of "0", used for every character, so widths come out right for a monospaced
   * font; dy is the line height.
   */
  int dx, dy;
  int xpad = 10;
  int ypad = 10;

//==============================================================================
// Compute the size of the elements of the canvas.
//==============================================================================
  public PIXCIELS2Description()
  {
    FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
    dy = fm.getHeight();
    dx = fm.stringWidth("0");

    setFont(MuiStyle.fixedFont());
    // text is assigned by its field initializer before this body runs, so it is non-null here. Its
    // 29 lines at a dy of 15 would give a height of 29*15+20 = 455.
    setSize(StringX.maxLength(text)*dx+xpad*2, text.length*dy+ypad*2);
  }

//==============================================================================
// Paint the canvas.
//==============================================================================
  public void paint(Graphics g)
  {
    // While the display is frozen nothing is drawn; otherwise the baseline of each row is at
    // ypad+y*dy.
    if (MuiAWT.isDisplayFrozen())  return;
    for (int y = 0; y < text.length; y++)
      g.drawString(text[y], xpad+0*dx, ypad+y*dy);
  }

//==============================================================================
// Text for the canvas.
//==============================================================================
  protected String
text[] =
{
"",
"10 Pin Header (P2 & P3)",
"-----------------------------------------",
"Pin 1    Ground",
"Pin 2    +3.3V",
"Pin 3    TRG      TTL(3.3V) Trigger Input",
"Pin 4    STRB     TTL(3.3V) Strobe Output",
"Pin 5    N/C",
"Pin 6    N/C",
"Pin 7    IN1      TTL(3.3V) G.P. Input",
"Pin 8    OUT1     TTL(3.3V) G.P. Output",
"Pin 9    IN2      TTL(3.3V) G.P. Input",
"Pin 10   OUT2     TTL(3.3V) G.P. Output",
"",
"The RJ-45 connectors are, from bottom to top,",
"for units 0 and 1 respectively.",
"P2 and P3 are for units 0 and 1, respectively.",
"",
"The bottom SMA connector (SMA0) is TTL Trigger Input,",
"common to both units. The top SMA connector (SMA1) is",
"TTL Trigger Ouput, a copy of the TTL Trigger Input.",
"",
"Note: The camera heads are connected with",
"CAT-5 cable using 100% shielding and grounding",
"style RJ-45 plugs.  Use of an unshielded cable",
"or non-grounding RJ-45 plugs leaves the",
"camera susceptible to EMI (electromagnetic",
"interference).",
""
};
}
