/*
 * Shows the Rev. 2 and later CL1 pin tables followed by shared header lines from
 * PIXCICLDescription, as monospaced text on a MuiCanvas. The constructor measures the fixed font,
 * joins the two string arrays into text, and then sizes the component from the result. paint draws
 * each line one row apart unless the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
An image acquisition board documentation component.
 */
class PIXCICL1R2Description extends MuiCanvas {
    /** Character width and height of the fixed font. */
    int dx, dy;

    /**
    Defines padding around the image outline in units of pixels.
     */
    int xpad = 10, ypad = 10;

    /** Description text. */
    String[] text;

    /** Construct Description for this implementation. */
    public PIXCICL1R2Description() {
	/* find fixed dx, dy */
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	// Row height; line i goes at ypad + i * dy.
	dy = fm.getHeight();
	// Width of "0", which in a monospaced font equals every column's width.
	dx = fm.stringWidth("0");
	// paint draws with this component font because it sets none on the Graphics itself.
	setFont(MuiStyle.fixedFont());
	// text stays null until this assignment, so it must come before setSize and before any paint.
	// cl1text is already set by its field initializer.
	text = StringX.concat(cl1text, "", PIXCICLDescription.headertext);
	// For a combined text of 70 lines with dy = 14, the height is 70 * 14 + 20 = 1000.
	setSize(StringX.maxLength(text) * dx + xpad * 2,
	        text.length * dy + ypad * 2);
    }

    /** Paint Description in monospaced font. */
    public void paint(Graphics g) {
	// While the display is frozen, nothing is drawn.
	if (MuiAWT.isDisplayFrozen())
	    return;
	// Lines are drawn in array order, so the board lines appear above the shared header lines.
	for (int i = 0; i < text.length; i++)
	    g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
    }

    /**
     * These are the board-specific lines placed first in text; editing them resizes the component
     * on the next construction.
     */
    protected String[] cl1text = {
	"",
	"Applies to Rev. 2 and later boards:",
	"",
	"",
	"10 Pin Header (HDR1)",
	"-------------------------------------------------",
	"Pin 1     Ground",
	"Pin 2     +5V",
	"Pin 3/4   TRIG24     -/+ Diff. Trigger Input",
	"Pin 5/6   FEN1       -/+ Diff. Frame Enable Input",
	"Pin 7/8   STR1       -/+ Diff. Strobe Output",
	"Pin 9/10  IO-RSVD    -/+ Diff. Input/Output",
	"",
	"10 Pin Header (HDR2)",
	"----------------------------------------------",
	"Pin 1,4,6,8,10    Ground",
	"Pin 2             +5V or +12V",
	"Pin 3             OUT1     TTL(*V) G.P. Output",
	"Pin 5             OUT2     TTL(*V) G.P. Output",
	"Pin 7             IN2      TTL(*V) G.P. Input",
	"Pin 9             IN1      TTL(*V) G.P. Input",
	"",
	"TTL(*V) signals are TTL 3.3V CMOS or TTL 5V,",
	"depending on whether the PCI slot is 5V or",
	"(rarely) 3.3V.",
	"",
	"DB-9 Connector",
	"---------------------------------------------",
	"Pin 1     Ground",
	"Pin 2/7   TRIG24 -/+ Diff. Trigger Input",
	"Pin 3/8   FEN1   -/+ Diff. Frame Enable Input",
	"Pin 4/9   STR1   -/+ Diff. Strobe Output",
	"Pin 5     N/C",
	"Pin 6     +5V",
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
