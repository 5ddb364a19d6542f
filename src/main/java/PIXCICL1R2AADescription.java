/*
 * Shows the CL1 Rev. 2 board's header, DB-9 and converter pin tables as monospaced text on a
 * MuiCanvas. The constructor gets the fixed font's line height and glyph width, sets that font,
 * and sizes the component from the text array. paint draws the array top to bottom, one row per
 * entry, with xpad and ypad as margins. It skips drawing while the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
An image acquisition board documentation component.
 */
class PIXCICL1R2AADescription extends MuiCanvas {
    /** Character width and height of the fixed font. */
    int dx, dy;

    /**
    Defines padding around the image outline in units of pixels.
     */
    int xpad = 10, ypad = 10;

    /** Construct Description for this implementation. */
    public PIXCICL1R2AADescription() {
	/* find fixed dx, dy */
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	// Height of one text row; row i is drawn at y = ypad + i * dy.
	dy = fm.getHeight();
	// A monospaced font gives all glyphs the width of "0", so this is one column's width.
	dx = fm.stringWidth("0");
	// paint never sets a font on its Graphics, so it relies on the component font set here.
	setFont(MuiStyle.fixedFont());
	// text was filled by its field initializer before this body ran. For 49 columns at dx = 8 and
	// 60 rows at dy = 15, the size is 49 * 8 + 20 = 412 wide and 60 * 15 + 20 = 920 high.
	setSize(StringX.maxLength(text) * dx + xpad * 2,
	        text.length * dy + ypad * 2);
    }

    /** Paint Description in monospaced font. */
    public void paint(Graphics g) {
	// While the display is frozen, this returns before drawing anything.
	if (MuiAWT.isDisplayFrozen())
	    return;
	// Every x equals xpad, so all lines share one left margin.
	for (int i = 0; i < text.length; i++)
	    g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
    }

    /**
     * Empty entries still take a row, so they leave blank gaps between the tables and count toward
     * the height.
     */
    protected String[] text = {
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
	"-----------------------------------------",
	"Pin 1,4,6,8,10    Ground",
	"Pin 2             +5V or +12V",
	"Pin 3             OUT1     TTL V Drive",
	"Pin 5             OUT2     TTL H Drive",
	"",
	"20 Pin Header (HDR3)",
	"------------------------------------------",
	"Pin 1             +5V",
	"Pin 19            +12V",
	"Pin 2,20          Ground",
	"Pin 17            IN0      TTL G.P. Input",
	"Pin 15            IN1      TTL G.P. Input",
	"Pin 13            IN2      TTL G.P. Input",
	"Pin 11            IN3      TTL G.P. Input",
	"Pin 9             IN4      TTL G.P. Input",
	"Pin 7             IN5      TTL G.P. Input",
	"Pin 5             IN6      TTL G.P. Input",
	"Pin 3             IN7      TTL G.P. Input",
	"Pin 18            OUT0     TTL G.P. Output",
	"Pin 16            OUT1     TTL G.P. Output",
	"Pin 14            OUT2     TTL G.P. Output",
	"Pin 12            OUT3     TTL G.P. Output",
	"Pin 10            OUT4     TTL G.P. Output",
	"Pin 8             OUT5     TTL G.P. Output",
	"Pin 6             OUT6     TTL G.P. Output",
	"Pin 4             OUT7     TTL G.P. Output",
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
	"------------------------------------------",
	"Pin 1            Ground",
	"Pin 2,3,4,5      N/C",
	"Pin 6            +5V",
	"Pin 7     TRG    TTL Trigger Input",
	"Pin 8     FEN    TTL Vertical Drive Input",
	"Pin 9     STR    TTL Strobe Output",
	"",
    };

}
