/*
 * Shows a fixed list of connector pinout lines as a block of monospaced text on a canvas. The
 * constructor measures the shared fixed font once, keeping one row height and one character width,
 * and sizes the canvas so every row fits inside a padded margin. paint then draws each string of
 * text on its own row with those same measurements. The size and the drawing only agree while the
 * font measured here is the font the canvas draws with.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE1AADescription extends MuiCanvas {
    /**
     * dx and dy are filled once by the constructor; xpad and ypad are a margin in pixels added on
     * both sides, so the canvas is 2*xpad wider and 2*ypad taller than the text itself.
     */
    int dx, dy; int xpad = 10, ypad = 10;
    public PIXCIE1AADescription() {
	// Metrics are taken from the same fixed font that is set on the canvas just below, so the
	// measured widths match what paint draws.
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	// One character width stands for all: width is estimated as character count times the width of
	// "0", which matches the drawn width only when every glyph is as wide as "0".
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
	// Example: with dx 8, dy 16, a count of 50 from StringX.maxLength and 70 entries, the canvas
	// is 50*8+2*10 = 420 wide and 70*16+2*10 = 1140 tall.
	setSize(StringX.maxLength(text)*dx+2*xpad,
	    text.length*dy+2*ypad);
    }
    public void paint(Graphics g) {
	if(MuiAWT.isDisplayFrozen()) return;
	// Row i gets its baseline at ypad+i*dy, so with dy 16 row 2 sits at y 42; the first baseline
	// is only ypad from the top, so glyphs of that row rise into the margin.
	for(int i=0; i<text.length; i++)
	    g.drawString(text[i], xpad+0*dx, ypad+i*dy);
    }
    /**
     * Entries are shown top to bottom in this order, and empty strings make blank rows; columns
     * line up only through the spaces inside each string, and adding or removing entries changes
     * the height set in the constructor.
     */
    protected String text[] = {
    "",
    "Note: When using a single Camera Link cable,",
    "it is connected to the bottom Camera Link connector.",
    "When using two Camera Link cables in Medium or Full",
    "Configuration, the bottom connector is 'Base' and",
    "connected to the camera's 'Base' connector.",
    "",
    "10 Pin Header (P4)",
    "------------------------------------------------",
    "Pin 1     Ground",
    "Pin 2     +5V",
    "Pin 3/4   TRG      -/+ Diff. Trigger Input",
    "Pin 5/6   FEN      -/+ Diff. Frame Enable Input",
    "Pin 7/8   TRG_OUT  -/+ Diff. Copy of CC1, Output",
    "Pin 9/10  IO_RSVD  -/+ Diff. Input/Output",
    "",
    "10 Pin Header (P5)",
    "------------------",
    "Pin 1     N/C",
    "Pin 2     N/C",
    "Pin 3/4   N/C",
    "Pin 5/6   N/C",
    "Pin 7/8   N/C",
    "Pin 9/10  N/C",
    "",
    "10 Pin Header (P6)",
    "-------------------------------------------------",
    "Pin 1,4,6,8,10   Ground",
    "Pin 2            +5V or +12V",
    "Pin 3            OUT1     TTL(3.3V) V Drive - FEN",
    "Pin 5            OUT2     TTL(3.3V) H Drive - LEN",
    "",
    "20 Pin Header (HDR3)",
    "------------------------------------------------",
    "Pin 1,2           Reserved",
    "Pin 11,20         Ground",
    "Pin 12            IN0      TTL(3.3V) G.P. Input",
    "Pin 13            IN1      TTL(3.3V) G.P. Input",
    "Pin 14            IN2      TTL(3.3V) G.P. Input",
    "Pin 15            IN3      TTL(3.3V) G.P. Input",
    "Pin 16            IN4      TTL(3.3V) G.P. Input",
    "Pin 17            IN5      TTL(3.3V) G.P. Input",
    "Pin 18            IN6      TTL(3.3V) G.P. Input",
    "Pin 19            IN7      TTL(3.3V) G.P. Input",
    "Pin 3             OUT0     TTL(3.3V) G.P. Output",
    "Pin 4             OUT1     TTL(3.3V) G.P. Output",
    "Pin 5             OUT2     TTL(3.3V) G.P. Output",
    "Pin 6             OUT3     TTL(3.3V) G.P. Output",
    "Pin 7             OUT4     TTL(3.3V) G.P. Output",
    "Pin 8             OUT5     TTL(3.3V) G.P. Output",
    "Pin 9             OUT6     TTL(3.3V) G.P. Output",
    "Pin 10            OUT7     TTL(3.3V) G.P. Output",
    "",
    "6 Pin LEMO (P3 - only on selected versions)",
    "-------------------------------------------",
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
    ""
    };
}
