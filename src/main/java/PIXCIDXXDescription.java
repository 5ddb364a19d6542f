/*
 * Draws a fixed pin-out table for a 10-pin header and an optional DB-9 converter in the
 * fixed-width font. The constructor measures that font and sizes the canvas to fit the text plus
 * padding, and paint draws one line per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// canvas which only job is to put some text on the screen

class PIXCIDXXDescription extends MuiCanvas {
    int dx,dy;
    int xpad=10, ypad=10;

    public PIXCIDXXDescription() {
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight(); dx = fm.stringWidth("0");
        setFont(MuiStyle.fixedFont());
	// text is set before this body runs; its 22 entries give a height of 22*dy+20, and the width
	// assumes every character is as wide as "0".
	setSize(StringX.maxLength(text)*dx + xpad*2,
		text.length*dy + ypad*2);
    }

    public void paint(Graphics gc) {
	if (MuiAWT.isDisplayFrozen()) return;
	for (int i = 0; i < text.length; i++) {
	    // Each y is a baseline, so row i sits at ypad+i*dy and the empty first entry leaves the
	    // top row blank.
	    gc.drawString(text[i],xpad+0*dx,ypad+i*dy);
	}
    }

    protected String[] text = {
	"",
	"10 Pin Header (J1)",
	"--------------------------------------------------",
	"Pin 1     Ground",
	"Pin 2     +5V",
	"Pin 3     TRG-   Diff. Trigger Input or G.P. Input",
	"Pin 4     TRG+   Diff. Trigger Input or G.P. Input",
	"Pin 5     FEN-   Diff. Vert Drive Input",
	"Pin 6     FEN+   Diff. Vert Drive Input",
	"Pin 7     STR-   Diff. Strobe Output",
	"Pin 8     STR+   Diff. Strobe Output",
	"Pin 9,10  N/C",
	"",
	"Optional DB-9 Differential<=>TTL Converter",
	"---------------------------------------------",
	"Pin 1            Ground",
	"Pin 2,3,4,5      N/C",
	"Pin 6            +5V",
	"Pin 7     TRG    TTL(5V) Trigger Input",
	"Pin 8     FEN    TTL(5V) Vertical Drive Input",
	"Pin 9     STR    TTL(5V) Strobe Output",
	""};
}

/* eof */
