/*
 * Shows the EB1 mini header pin-out as a fixed-font text block on a canvas sized to fit it. The
 * constructor builds the line array once, adding the PoCL note only for kind "GM" or "GC", and
 * paint draws each line one font height apart.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCIEB1MiniDescription class
//

// EB1mini interface Description.
class PIXCIEB1MiniDescription extends MuiCanvas {
    int dx, dy;
    int xpad = 10;
    int ypad = 10;
    String[] text;

    // constructor.
    public PIXCIEB1MiniDescription() {
	// An empty kind matches neither PoCL case, so the default shows only the pin-out and the
	// shared header text.
	this( "" );
    }

    // constructor.
    public PIXCIEB1MiniDescription( String kind ) {
	// Font information, used for size of components.
	FontMetrics fontMetrics = getFontMetrics( MuiStyle.fixedFont() );
	dy = fontMetrics.getHeight();
	dx = fontMetrics.stringWidth("0");
	setFont( MuiStyle.fixedFont() );

	// Description text
	text = StringX.concat( eb1minitext, "", PIXCICLDescription.headertext );

	// Add PoCL info if applicable.
	if( kind.equals( "GM" ) || kind.equals( "GC" ) ) {
	    text = StringX.concat( eb1minitext, "", 
		StringX.concat( eb1minipocltext, "", PIXCICLDescription.headertext ) );
	}

	// Sizes.
        setSize( StringX.maxLength(text)*dx + xpad*2, text.length*dy + ypad*2 );

    }

    // paint method
    @Override
    public void paint( Graphics g ) {
	if( MuiAWT.isDisplayFrozen() ) return;

	for( int i = 0; i < text.length; i++ ) {
	    g.drawString( text[i], xpad + 0*dx, ypad + i*dy );
	}

    }

    protected String[] eb1minitext = {
	"",
	"",
    	"10 Pin Header (P4)",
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
    };

    protected String[] eb1minipocltext = {
	"",
	"PoCL is enabled by placing jumper on",
	"\"pocl\" instead of \"gnd\".  The PoCL",
	"feature requires additional 12 VDC supply.",
	"",
    };

}
