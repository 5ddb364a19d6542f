/*
 * Shows a board's connector pinout text plus a shared header block on a monospaced canvas. The
 * constructor measures the fixed font, then passes the table from getText, an empty string and
 * PIXCICLDescription.headertext to StringX.concat, and sizes the canvas from the resulting array.
 * paint draws each entry of that array on its own row. Because getText is protected, a subclass
 * can supply a different table, and the sizing and drawing follow whatever it returns.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE1DBDescription extends MuiCanvas {
    int dx, dy; int xpad = 10, ypad = 10;
    /**
     * Assigned once in the constructor and read by paint; both sizing and drawing use this array,
     * never e1dbtext directly.
     */
    String text[];
    public PIXCIE1DBDescription() {
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());

	// getText is called after this class's field initializers have run, so e1dbtext is already
	// filled; an override returning a field declared in a subclass would see it still unset,
	// because subclass initializers run only after this constructor returns.
	text = StringX.concat(getText(), "", 
	    PIXCICLDescription.headertext);
	// Size is derived from the joined array, e.g. 60 rows at dy 15 give a height of 60*15+2*10 =
	// 920 pixels.
	setSize(StringX.maxLength(text)*dx+2*xpad,
	    text.length*dy+2*ypad);
    }
    public void paint(Graphics g) {
	if(MuiAWT.isDisplayFrozen()) return;
	// The x position is always xpad, so any column alignment comes only from the spaces inside
	// each string.
	for(int i=0; i<text.length; i++)
	    g.drawString(text[i], xpad+0*dx, ypad+i*dy);
    }
    /**
     * Override point for the board table; whatever it returns must be non-null when the
     * constructor runs.
     */
    protected String[] getText() { return e1dbtext; }
    protected String e1dbtext[] = {
    "",
    "The bottom Camera Link connector is unit 0,",
    "the top Camera Link connector is unit 1.",
    "",
    "10 Pin Header (P4) - Unit 0 Signals",
    "------------------------------------------------",
    "Pin 1     Ground",
    "Pin 2     +5V",
    "Pin 3/4   TRG      -/+ Diff. Trigger Input",
    "Pin 5/6   FEN      -/+ Diff. Frame Enable Input",
    "Pin 7/8   TRG_OUT  -/+ Diff. Copy of CC1, Output",
    "Pin 9/10  IO_RSVD  -/+ Diff. Input/Output",
    "",
    "10 Pin Header (P5) - Unit 1 Signals",
    "-------------------------------------------------",
    "Pin 1     Ground",
    "Pin 2     +5V",
    "Pin 3/4   TRG2      -/+ Diff. Trigger Input",
    "Pin 5/6   FEN2      -/+ Diff. Frame Enable Input",
    "Pin 7/8   TRG_OUT2  -/+ Diff. Copy of CC1, Output",
    "Pin 9/10  IO2       -/+ Diff. Input/Output",
    "",
    "10 Pin Header (P6) - Unit 0 Signals",
    "-----------------------------------------------",
    "Pin 1,4,6,8,10   Ground",
    "Pin 2            +5V or +12V",
    "Pin 3            OUT1_0   TTL(3.3V) G.P. Output",
    "Pin 5            OUT2_0   TTL(3.3V) G.P. Output",
    "Pin 7            IN2_0    TTL(3.3V) G.P. Input",
    "Pin 9            IN1_0    TTL(3.3V) G.P. Input",
    "",
    "20 Pin Header (HDR20SM) - Unit 1 Signals",
    "-----------------------------------------------",
    "Pin 1-10, 12-15  Reserved",
    "Pin 11           Ground",
    "Pin 16           OUT2_1   TTL(3.3V) G.P. Output",
    "Pin 17           OUT1_1   TTL(3.3V) G.P. Output",
    "Pin 18           IN2_1    TTL(3.3V) G.P. Input",
    "Pin 19           IN1_1    TTL(3.3V) G.P. Input",
    "Pin 20           Ground",
    "",
    "6 Pin LEMO (P3) - Unit 0 Signals",
    "(only on selected versions)",
    "-----------------------------------------",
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
