/*
 * Shows a fixed pin table for a 10 pin header as a canvas of monospaced text lines, sized to fit
 * them.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
This class describes the 10 pin header pin-out
for the PIXCIE8 frame grabber.
The constructor takes no arguments.
*/

class PIXCIE8CAMDescription extends MuiCanvas
{
  int dx, dy;
  int xpad= 10, ypad= 10;

public PIXCIE8CAMDescription( )
{

  // Width is the longest line's length times the width of "0", which works only with a fixed-width
  // font; height is one line height per entry. text is already set here because field initializers
  // run before the constructor body.
  FontMetrics fm = getFontMetrics( MuiStyle.fixedFont() );
  dy = fm.getHeight();
  dx = fm.stringWidth("0");
  setFont( MuiStyle.fixedFont() );
  setSize( 
    dx * StringX.maxLength(text) + 2*xpad,
    dy * text.length   + 2*ypad
    );
}

public void paint( Graphics g )
{
  // While the display is frozen nothing is drawn.
  if( MuiAWT.isDisplayFrozen() ) return;
  for( int z= 0; z<text.length; z++ ) {
    g.drawString( text[z], xpad + 0*dx, ypad + z*dy );
  }
}

protected String text[]= {
"",
"10 Pin Header (P1 & P2)",
"-----------------------------------------",
"Pin 1    Ground",
"Pin 2    +3.3V",
"Pin 3    TRG      TTL(3.3V) Trigger Input",
"Pin 4    TRGO",
"Pin 5    FENIN",
"Pin 6    FENOUT",
"Pin 7    IN1      TTL(3.3V) G.P. Input",
"Pin 8    OUT1     TTL(3.3V) G.P. Output",
"Pin 9    IN2      TTL(3.3V) G.P. Input",
"Pin 10   OUT2     TTL(3.3V) G.P. Output",
"",
"P1 and P2 are for units 0 and 1, respectively.",
""
  };

} // class PIXCIE8CAMDescription
