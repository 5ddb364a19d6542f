/*
 * Displays a block of board notes and pin assignments as a canvas. The constructor measures the
 * fixed font, builds the line array and sizes the canvas so every line fits. paint then draws the
 * lines one per row. Sizing and painting share dx, dy and the pads, so a change to one must be
 * matched in the other.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIEL1R4Description extends MuiCanvas
{
  /**
   * dx is the width of "0", taken as the width of every character, which holds for a monospaced
   * font; dy is the height of one line.
   */
  int dx, dy;
  int xpad = 10;
  int ypad = 10;
  String text[];

//==============================================================================
// Compute the size of the elements of the canvas.
//==============================================================================
  public PIXCIEL1R4Description()
  {
    FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
    dy = fm.getHeight();
    dx = fm.stringWidth("0");

    setFont(MuiStyle.fixedFont());
    // el1text is filled by its field initializer before this constructor body runs, so it is
    // already set here.
    text = StringX.concat(el1text, "",
               PIXCICLDescription.headertext);
    // For example, a 52-character longest line with dx 8 and 60 lines with dy 15 give a canvas of
    // 52*8+20 = 436 by 60*15+20 = 920 pixels.
    setSize(StringX.maxLength(text)*dx+xpad*2, text.length*dy+ypad*2);
  }

//==============================================================================
// Paint the canvas.
//==============================================================================
  public void paint(Graphics g)
  {
    if (MuiAWT.isDisplayFrozen())  return;
    // drawString places the baseline at ypad+y*dy, so the text of row y rises above that point.
    for (int y = 0; y < text.length; y++)
      g.drawString(text[y], xpad+0*dx, ypad+y*dy);
  }

//==============================================================================
// Text for the canvas.
//==============================================================================
protected String
el1text[] =
{
"",
"Applies to Rev. 4 and later boards:",
"",
"Note: When using a single Camera Link cable,",
"it is connected to the bottom Camera Link connector.",
"When using two Camera Link cables in Medium or Full",
"Configuration, the bottom connector is 'Base' and",
"connected to the camera's 'Base' connector.",
"",
"",
"10 Pin Header (P3)",
"--------------------------------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     TRG      TTL Trigger Input",
"Pin 4     TRGOUT   TTL Copy of CC1, Output",
"Pin 5     FENIN    TTL Frame Enable Input",
"Pin 6     FENOUT   TTL Copy of FENIN, Output",
"Pin 7     IN2      TTL G.P. Input",
"Pin 8     OUT1     TTL G.P. Output",
"Pin 9     IN1      TTL G.P. Input",
"Pin 10    OUT2     TTL G.P. Output",
"",
"10 Pin Header (P4)",
"------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     N/C",
"Pin 4     N/C",
"Pin 5     N/C",
"Pin 6     N/C",
"Pin 7     N/C",
"Pin 8     N/C",
"Pin 9     N/C",
"Pin 10    N/C",
"",
"Optional DB-9 Adapter",
"--------------------------------------------",
"Pin 1     +3.3V",
"Pin 2     TRGOUT   TTL Copy of TRG, Output",
"Pin 3     FENOUT   TTL Copy of FENIN, Output",
"Pin 4     OUT1     TTL G.P. Output",
"Pin 5     OUT2     TTL G.P. Output",
"Pin 6     Ground",
"Pin 7     TRG      TTL Trigger Input",
"Pin 8     FENIN    TTL Frame Enable Input",
"Pin 9     IN2      TTL G.P. Input",
"",
"Inputs accept 3.3V TTL and 5V TTL.",
"Outputs are 3.3V TTL."
};
}
