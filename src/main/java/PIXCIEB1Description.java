/*
 * Shows a frame grabber's 10 pin header and DB-9 pin tables, followed by the shared headertext, as
 * monospaced text on a canvas sized to fit.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
This class describes the P3 pin-out
for the PIXCIEB1 frame grabber.
The constructor takes a "tweak G2" argument which relabels
the 10 pin header as P3 only.
*/

class PIXCIEB1Description extends MuiCanvas
{
  int dx, dy;
  int xpad= 10, ypad= 10;
  String text[];

public PIXCIEB1Description( boolean tweakG2 )
{

  FontMetrics fm = getFontMetrics( MuiStyle.fixedFont() );
  dy = fm.getHeight();
  dx = fm.stringWidth("0");
  setFont( MuiStyle.fixedFont() );
  // Index 1 is the header title line after the leading blank, so inserting lines before it would
  // make this overwrite the wrong entry. The edit is made before concat so the joined text and the
  // computed size both include it. Because eb1text is an instance field, the change affects only
  // this object.
  if( tweakG2 ) {
    eb1text[1]= eb1textTweakG2[0];
  }
  text= StringX.concat( eb1text, "", PIXCICLDescription.headertext );
  setSize( 
    dx * StringX.maxLength(text) + 2*xpad,
    dy * text.length   + 2*ypad
    );
}

public void paint( Graphics g )
{
  if( MuiAWT.isDisplayFrozen() ) return;
  for( int z= 0; z<text.length; z++ ) {
    g.drawString( text[z], xpad + 0*dx, ypad + z*dy );
  }
}

/**
 * Replacement title used when tweakG2 is true; it names P3 alone.
 */
protected String eb1textTweakG2[]= {
  "10 Pin Header (P3)",
};

protected String eb1text[]= {
"",
"10 Pin Header (P3, P4 on Rev 5+)",
"---------------------------------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     TRG    TTL(3.3V) Trigger Input",
"Pin 4     STR    TTL(3.3V) Strobe Output",
"Pin 5     FENIN  TTL(3.3V) Frame Enable Input",
"Pin 6     FENOUT TTL(3.3V) Copy of FENIN",
"Pin 7     IN2    TTL(3.3V) G.P. Input",
"Pin 8     OUT1   TTL(3.3V) G.P. Output",
"Pin 9     IN1    TTL(3.3V) G.P. Input",
"Pin 10    OUT2   TTL(3.3V) G.P. Output",
"",
"DB-9 Connector (only on selected versions)", 
"----------------------------------------------",
"Pin 1     +3.3V",
"Pin 2     STR     TTL(3.3V) Strobe Output",
"Pin 3     FENOUT  TTL(3.3V) Copy of FENIN",
"Pin 4     OUT1    TTL(3.3V) G.P. Output",
"Pin 5     OUT2    TTL(3.3V) G.P. Output",
"Pin 6     GND",
"Pin 7     TRG     TTL(3.3V) Trigger Input",
"Pin 8     FENIN   TTL(3.3V) Frame Enable Input",
"Pin 9     IN2     TTL(3.3V) G.P. Input",
""
};


} // class PIXCIEB1Description
