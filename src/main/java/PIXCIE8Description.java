/*
 * Shows a Camera Link board's setup notes and pin tables as monospaced text on a canvas. The
 * constructor joins this class's own lines with PIXCICLDescription.headertext and sizes the canvas
 * from the joined array. paint then draws each entry as one row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
This class describes the Camera Link connector pin-out
for the PIXCIE8 frame grabber.
The constructor takes no arguments.
*/

class PIXCIE8Description extends MuiCanvas
{
  /**
   * dx is the width of one character and dy is one line height, both taken from the fixed font;
   * xpad and ypad add margins on each side.
   */
  int dx, dy;
  int xpad= 10, ypad= 10;
  String text[];

public PIXCIE8Description()
{

  FontMetrics fm = getFontMetrics( MuiStyle.fixedFont() );
  dy = fm.getHeight();
  dx = fm.stringWidth("0");
  setFont( MuiStyle.fixedFont() );
  // The joined array has to exist before setSize, since the size comes from its longest line and
  // its line count. e8text can be used here, even though it is declared later, because instance
  // initializers run before the constructor body.
  text= StringX.concat( e8text, "", PIXCICLDescription.headertext );
  setSize( 
    dx * StringX.maxLength(text) + 2*xpad,
    dy * text.length   + 2*ypad
    );
}

public void paint( Graphics g )
{
  if( MuiAWT.isDisplayFrozen() ) return;
  // Row z is drawn with its baseline at ypad + z*dy. The leading empty entry keeps the first
  // visible text one line below that margin.
  for( int z= 0; z<text.length; z++ ) {
    g.drawString( text[z], xpad + 0*dx, ypad + z*dy );
  }
}

/**
 * Lines here are drawn as they stand, and the longest one sets the canvas width, so lengthening
 * any line widens the whole canvas. Column alignment relies on the fixed-width font.
 */
protected String e8text[]= {
"",
"To support dual Camera Link Base: move switch",
"A3 toward the bracket and cycle power.",
"The bottom Camera Link connector is unit 0,",
"with additional signals available on P3.",
"The top Camera Link connector is unit 1,",
"with additional signals available on P6.",
"",
"To support Camera Link Base, Medium, Full, and ",
"80-Bit(Deca): move switch A3 away from the bracket",
"and cycle power. If using a single Camera Link cable,",
"it is connected to the bottom Camera Link connector.",
"If using two Camera Link cables in Medium, Full, or",
"80-Bit(Deca) Configuration, the bottom connector is",
"'Base' and connected to the camera's 'Base' connector.",
"Additional signals available on P3.",
"",
"On Rev 0 boards, only the bottom Camera Link",
"connector supports Power over Camera Link (PoCL);",
"later boards support PoCL on both connectors. ",
"On Rev 2 boards, PoCL is enabled or disabled by",
"switches (one per Camera Link connector) on the",
"non-component side of the board.",
"On Rev 3 boards, PoCL is enabled or disabled by",
"jumpers on the component side of the board; labeled",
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
"10 Pin Header (P6)",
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
"Optional DB-9 Adapter (for either P3 or P6)",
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

} // class PIXCIE8Description
