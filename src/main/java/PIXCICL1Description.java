import java.awt.FontMetrics;
import java.awt.Graphics;

/**
An image acquisition board documentation component.
 */
class PIXCICL1Description extends MuiCanvas {
    /** Character width and height of the fixed font. */
    int dx, dy;

    /**
    Defines padding around the image outline in units of pixels.
     */
    int xpad = 10, ypad = 10;

    /** Description text. */
    String[] text;

    /** Construct Description for this implementation. */
    public PIXCICL1Description() {
	/* find fixed dx, dy */
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	// Measuring one "0" is enough only because the font is fixed-width.
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
	// Field initializers have already set cl1text. The text is built here as board-specific lines,
	// a blank line, then the shared header text. It must come before setSize, which measures it.
	text = StringX.concat(cl1text, "", PIXCICLDescription.headertext);
	setSize(StringX.maxLength(text) * dx + xpad * 2,
	        text.length * dy + ypad * 2);
    }

    /** Paint Description in monospaced font. */
    public void paint(Graphics g) {
	// Draws nothing while the display is frozen.
	if (MuiAWT.isDisplayFrozen())
	    return;
	for (int i = 0; i < text.length; i++)
	    g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
    }

    protected String[] cl1text = {
	"",
	"Applies to Rev. 0 and 1 boards:",
	"",
	"",
	"10 Pin Header (HDR1)",
	"--------------------------------------",
	"Pin 1     Ground",
	"Pin 2     +5V",
	"Pin 3/4   TRIG -/+ Diff. Trigger Input",
	"",
	"Optional DB-9 Differential<=>TTL Converter",
	"---------------------------------------------",
	"Pin 1            Ground",
	"Pin 2,3,4,5      N/C",
	"Pin 6            +5V",
	"Pin 7     TRG    TTL(5V) Trigger Input",
	"Pin 8     FEN    TTL(5V) Vertical Drive Input",
	"Pin 9     STR    TTL(5V) Strobe Output",
	"",
    };

}
