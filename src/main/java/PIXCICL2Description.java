/*
 * Shows the CL2 board's cabling note and pin tables, followed by PIXCICLDescription's shared
 * header lines, as monospaced text on a MuiCanvas. The constructor takes row height and column
 * width from the fixed font and combines the two arrays into text. It then sizes the component
 * from the widest line and the line count. paint writes each line in order, one row apart, and
 * does nothing while the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
An image acquisition board documentation component.
*/
class PIXCICL2Description extends MuiCanvas {
    /** Character width and height of the fixed font. */
    int dx, dy;

    /**
    Defines padding around the image outline in units of pixels.
    */
    int xpad = 10, ypad = 10;

    /** Description text. */
    String[] text;

    /** Construct Description for this implementation. */
    public PIXCICL2Description() {
	/* find fixed dx, dy */
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	// Row height; row i is drawn at ypad + i * dy.
	dy = fm.getHeight();
	// In a monospaced font every glyph has the width of "0", so this is one column.
	dx = fm.stringWidth("0");
	// paint leaves the Graphics font alone and uses this component font.
	setFont(MuiStyle.fixedFont());
	// cl2text is already filled by its initializer, but text is null until this line. setSize
	// below and paint both read it, so this must come first.
	text = StringX.concat(cl2text, "", PIXCICLDescription.headertext);
	// For a widest line of 52 characters with dx = 7, the width is 52 * 7 + 2 * 10 = 384.
	setSize(StringX.maxLength(text) * dx + xpad * 2,
	        text.length * dy + ypad * 2);
    }

    /** Paint Description in monospaced font. */
    public void paint(Graphics g) {
	// Skips drawing while the display is frozen.
	if (MuiAWT.isDisplayFrozen())
	    return;
	// All lines share the left margin xpad.
	for (int i = 0; i < text.length; i++)
	    g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
    }

    /**
     * The CL2 lines, which appear above the shared header lines; empty strings give blank rows
     * that add to the height.
     */
    protected String[] cl2text = {
	"",
	"Note: When using a single Camera Link cable,",
	"it is connected to the bottom Camera Link connector.",
	"When using two Camera Link cables in Medium or Full",
	"Configuration, the bottom connector is 'Base' and",
	"connected to the camera's 'Base' connector.",
	"",
	"10 Pin Header (P3)",
	"------------------------------------------------",
	"Pin 1     Ground",
	"Pin 2     +5V",
	"Pin 3/4   TRG      -/+ Diff. Trigger Input",
	"Pin 5/6   FEN      -/+ Diff. Frame Enable Input",
	"Pin 7/8   TRG_OUT  -/+ Diff. Copy of CC1, Output",
	"Pin 9/10  IO_RSVD  -/+ Diff. Input/Output",
	"",
	"10 Pin Header (P4)",
	"----------------------------------------------",
	"Pin 1,4,6,8,10   Ground",
	"Pin 2            +5V or +12V",
	"Pin 3            OUT1     TTL(5V) G.P. Output",
	"Pin 5            OUT2     TTL(5V) G.P. Output",
	"Pin 7            IN2      TTL(5V) G.P. Input",
	"Pin 9            IN1      TTL(5V) G.P. Input",
	"",
	"6 Pin LEMO (P5)",
	"---------------------------------------------",
	"Pin 1     Ground",
	"Pin 2     +5V",
	"Pin 3/4   TRIGIN  -/+ Diff. Trigger Input",
	"Pin 5/6   TRIGOUT -/+ Copy of CC1, Output",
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
