import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Displays a pinout table for a board revision plus the shared header text on a canvas sized for a
 * monospaced font. The constructor measures the fixed font, joins e4text, an empty string and
 * PIXCICLDescription.headertext through StringX.concat, and sets the canvas size from that joined
 * array; paint then draws each of its entries on its own row with the stored measurements.
 */
class PIXCIE4Description extends MuiCanvas {
    int dx, dy; int xpad = 10, ypad = 10;
    /**
     * Assigned in the constructor before setSize and used by paint, so both always see the same
     * rows.
     */
    String text[];
    public PIXCIE4Description() {
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
	// The table is taken directly, not through an overridable method, so this class always shows
	// e4text.
	text = StringX.concat(e4text, "", 
	    PIXCICLDescription.headertext);
	// With dx 8 and a count of 51 from StringX.maxLength, the width is 51*8+20 = 428 pixels.
	setSize(StringX.maxLength(text)*dx+2*xpad,
	    text.length*dy+2*ypad);
    }
    public void paint(Graphics g) {
	// When MuiAWT reports a frozen display, the method returns before drawing any row.
	if(MuiAWT.isDisplayFrozen()) return;
	for(int i=0; i<text.length; i++)
	    g.drawString(text[i], xpad+0*dx, ypad+i*dy);
    }
    /**
     * Order here is display order; changing the longest entry changes the width and adding rows
     * changes the height.
     */
    protected String e4text[] = {
    "",
    "Applies to Rev. 0, 1, 2, and 3 boards:",
    "",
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
    "---------------------------------------------------",
    "Pin 1     Ground",
    "Pin 2     +5V",
    "Pin 3/4   TRG2      -/+ Diff. Trigger Input 2",
    "Pin 5/6   FEN2      -/+ Diff. Frame Enable Input 2",
    "Pin 7/8   TRG_OUT2  -/+ Diff. Copy of CC1, Output 2",
    "Pin 9/10  IO2       -/+ Diff. Input/Output 2",
    "",
    "10 Pin Header (P6)",
    "-----------------------------------------------",
    "Pin 1,4,6,8,10   Ground",
    "Pin 2            +5V or +12V",
    "Pin 3            OUT1     TTL(3.3V) G.P. Output",
    "Pin 5            OUT2     TTL(3.3V) G.P. Output",
    "Pin 7            IN2      TTL(3.3V) G.P. Input",
    "Pin 9            IN1      TTL(3.3V) G.P. Input",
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
