/*
 * Shows board setup notes and pin tables in a canvas. The constructor measures the fixed font,
 * joins el1text with PIXCICLDescription.headertext into text, and sizes the canvas to those lines.
 * paint then draws text one line per row. The measurements taken in the constructor are reused by
 * paint, so both must use the same font and pads.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIEL1R7Description extends MuiCanvas
{
  /**
   * Character cell: dx is the pixel width of "0", which equals the width of every character only
   * in a monospaced font, and dy is the font's line height.
   */
  int dx, dy;
  /**
   * Margins in pixels; each one is added on both sides when sizing.
   */
  int xpad = 10;
  int ypad = 10;
  /**
   * Lines actually drawn, in order; the constructor fills this from el1text and the header text.
   */
  String text[];

//==============================================================================
// Compute the size of the elements of the canvas.
//==============================================================================
  public PIXCIEL1R7Description()
  {
    FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
    dy = fm.getHeight();
    dx = fm.stringWidth("0");

    setFont(MuiStyle.fixedFont());
    // Field initializers run before the constructor body, so el1text is already set when it is
    // read here.
    text = StringX.concat(el1text, "",
               PIXCICLDescription.headertext);
    // Example: a 54-character longest line at dx 7 and 70 lines at dy 14 make the canvas 54*7+20 =
    // 398 wide and 70*14+20 = 1000 high.
    setSize(StringX.maxLength(text)*dx+xpad*2, text.length*dy+ypad*2);
  }

//==============================================================================
// Paint the canvas.
//==============================================================================
  public void paint(Graphics g)
  {
    // Painting is skipped entirely while the display is frozen.
    if (MuiAWT.isDisplayFrozen())  return;
    // The y argument of drawString is the text baseline, so row y sits on ypad+y*dy with its
    // glyphs above it. The x offset of 0*dx puts every row at the left margin.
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
"Applies to Rev. 7 and later boards:",
"",
"",
"To support dual Camera Link Base: move switch",
"SW1 away from the bracket and cycle power.",
"The bottom Camera Link connector is unit 0,",
"with additional signals available on P3.",
"The top Camera Link connector is unit 1,",
"with additional signals available on P6.",
"",
"To support Camera Link Base, Medium, and Full:",
"move switch SW1 toward the bracket",
"and cycle power. If using a single Camera Link cable,",
"it is connected to the bottom Camera Link connector.",
"If using two Camera Link cables in Medium, Full, or",
"80-Bit(Deca) Configuration, the bottom connector is",
"'Base' and connected to the camera's 'Base' connector.",
"Additional signals available on P3.",
"",
"PoCL is enabled or disabled by jumpers on ",
"the component side of the board; labeled",
"\"POCL\" for the bottom Camera Link connector,",
"and \"POCL1\" for the top Camera Link connector.",
"",
"",
"10 Pin Header (P3)",
"---------------------------------------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     TRG      TTL(3.3V) Trigger Input",
"Pin 4     TRG_OUT  TTL(3.3V) Copy of CC1, Output",
"Pin 5     FEN_IN   TTL(3.3V) Frame Enable Input",
"Pin 6     FEN_OUT  TTL(3.3V) Copy of FEN_IN, Output",
"Pin 7     IN2      TTL(3.3V) G.P. Input",
"Pin 8     OUT1     TTL(3.3V) G.P. Output",
"Pin 9     IN1      TTL(3.3V) G.P. Input",
"Pin 10    OUT2     TTL(3.3V) G.P. Output",
"",
"10 Pin Header (P4)",
"----------------------------------------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     TRG2     TTL(3.3V) Trigger Input",
"Pin 4     TRG_OUT2 TTL(3.3V) Copy of CC1, Output",
"Pin 5     FEN_IN2  TTL(3.3V) Frame Enable Input",
"Pin 6     FEN_OUT2 TTL(3.3V) Copy of FEN_IN2, Output",
"Pin 7     IN22     TTL(3.3V) G.P. Input",
"Pin 8     OUT12    TTL(3.3V) G.P. Output",
"Pin 9     IN12     TTL(3.3V) G.P. Input",
"Pin 10    OUT22    TTL(3.3V) G.P. Output",
"",
"Optional DB-9 Adapter (for either P3 or P4)",
"---------------------------------------------------",
"Pin 1     +3.3V",
"Pin 2     TRG_OUT  TTL(3.3V) Copy of TRG, Output",
"Pin 3     FEN_OUT  TTL(3.3V) Copy of FEN_IN, Output",
"Pin 4     OUT1     TTL(3.3V) G.P. Output",
"Pin 5     OUT2     TTL(3.3V) G.P. Output",
"Pin 6     Ground",
"Pin 7     TRG      TTL(3.3V) Trigger Input",
"Pin 8     FEN_IN   TTL(3.3V) Frame Enable Input",
"Pin 9     IN2      TTL(3.3V) G.P. Input",
""
};
}
