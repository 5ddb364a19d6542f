/*
 * Shows the EB1 TG header pin-out as fixed-font text. The constructor swaps in the header title
 * line for the mini or non-mini board, then sizes the canvas to the longest line, and paint draws
 * the lines one font height apart.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCIEB1TGDescription class
//

// EB1TG interface Description.
class PIXCIEB1TGDescription extends MuiCanvas {
    int dx, dy;
    int xpad = 10;
    int ypad = 10;

    // constructor.
    public PIXCIEB1TGDescription( boolean mini ) {
	// Font information, used for size of components.
	FontMetrics fontMetrics = getFontMetrics( MuiStyle.fixedFont() );
	dy = fontMetrics.getHeight();
	dx = fontMetrics.stringWidth("0");
	setFont( MuiStyle.fixedFont() );

	// Description text.
	if( mini ) {
	    // text is an instance field, so this write changes only this instance's array. It must
	    // come before setSize so that the width accounts for the final line.
	    text[1] = textEB1mini[0];
	}
	else {
	    text[1] = textEB1[0];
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

    protected String[] text = {
	"",
    	"10 Pin Header (P3)",
	"---------------------------------------------",
	"Pin 1     Ground",
	"Pin 2     +3.3V",
	"Pin 3     TRG    Trigger Input",
	"Pin 4     STR    Reserved",
	"Pin 5     FENIN  Reserved",
	"Pin 6     FENOUT Reserved",
	"Pin 7     IN2    TTL(3.3V) G.P. Input",
	"Pin 8     OUT1   TTL(3.3V) G.P. Output",
	"Pin 9     IN1    TTL(3.3V) G.P. Input",
	"Pin 10    OUT2   TTL(3.3V) G.P. Output",
    };

    // Replace special cases where different information is provided.
    protected String[] textEB1 = {
    	"10 Pin Header (P3)",
    };

    /**
     * Only element 0 of each replacement array is read.
     */
    protected String[] textEB1mini = {
    	"10 Pin Header (P4)",
    };

}
