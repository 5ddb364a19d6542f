import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE1Description extends MuiCanvas {
    int dx, dy; int xpad = 10, ypad = 10;
    /**
     * Holds the joined array built in the constructor; paint depends on it being assigned before
     * the first repaint.
     */
    String text[];
    public PIXCIE1Description() {
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());

	// e1text is already initialized at this point, since field initializers run before the
	// constructor body even though the field is declared further down.
	text = StringX.concat(getText(), "", 
	    PIXCICLDescription.headertext);
	// For example, a count of 52 from StringX.maxLength at dx 7 gives a width of 52*7+20 = 384
	// pixels.
	setSize(StringX.maxLength(text)*dx+2*xpad,
	    text.length*dy+2*ypad);
    }
    public void paint(Graphics g) {
	// A frozen display skips all rows for this paint call.
	if(MuiAWT.isDisplayFrozen()) return;
	for(int i=0; i<text.length; i++)
	    g.drawString(text[i], xpad+0*dx, ypad+i*dy);
    }
    /**
     * Subclasses may return another table here to reuse the sizing and drawing unchanged.
     */
    protected String[] getText() { return e1text; }
    protected String e1text[] = {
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
    "-----------------------------------------------",
    "Pin 1,4,6,8,10   Ground",
    "Pin 2            +5V or +12V",
    "Pin 3            OUT1     TTL(3.3V) G.P. Output",
    "Pin 5            OUT2     TTL(3.3V) G.P. Output",
    "Pin 7            IN2      TTL(3.3V) G.P. Input",
    "Pin 9            IN1      TTL(3.3V) G.P. Input",
    "",
    "6 Pin LEMO (P3 - only on selected versions)",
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
    ""
    };
}
