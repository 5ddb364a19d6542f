import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Displays a pinout table for a board with two units, followed by the shared header text, on a
 * monospaced canvas. The constructor measures the fixed font, joins e4g2text with an empty string
 * and PIXCICLDescription.headertext through StringX.concat, and sizes the canvas from the result;
 * paint draws every entry of that array on its own row.
 */
class PIXCIE4G22FDescription extends MuiCanvas {
    int dx, dy; int xpad = 10, ypad = 10;
    /**
     * Set once by the constructor and read by paint.
     */
    String text[];
    public PIXCIE4G22FDescription() {
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
	// e4g2text is filled by its initializer before this runs, although it is declared later in the
	// class.
	text = StringX.concat(e4g2text, "", 
	    PIXCICLDescription.headertext);
	// Example: 45 rows at dy 15 give a height of 45*15+20 = 695 pixels.
	setSize(StringX.maxLength(text)*dx+2*xpad,
	    text.length*dy+2*ypad);
    }
    public void paint(Graphics g) {
	if(MuiAWT.isDisplayFrozen()) return;
	// Each row is drawn at x xpad and baseline ypad+i*dy.
	for(int i=0; i<text.length; i++)
	    g.drawString(text[i], xpad+0*dx, ypad+i*dy);
    }
    /**
     * The consecutive empty strings produce two blank rows between the two header tables.
     */
    protected String e4g2text[] = {
"",
"The Camera Link connectors labeled MD0 (Base)",
"and MD1 (Medium, Full, 80-Bit(Deca)) are unit 0,",
"with additional signals available on P3.",
"Connectors MD0 and MD1 are mounted on the card's",
"bracket.",
"",
"The Camera Link connectors labeled MD2 (Base)",
"and MD3 (Medium, Full, 80-Bit(Deca)) are unit 1,",
"with additional signals available on P4.",
"",
"A switch allows reconfiguring for quad Camera Link",
"Base mode; power must be cycled after changing the",
"switch position.",
"",
"10 Pin Header (P3)",
"--------------------------------------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     TRG_0      TTL(3.3V) Trigger Input",
"Pin 4     TRG_OUT_0  TTL(3.3V) Copy of CC1, Output",
"Pin 5     FEN_IN_0   TTL(3.3V) Frame Enable Input",
"Pin 6     FEN_OUT_0  TTL(3.3V) Copy of FEN_IN, Output",
"Pin 7     IN2_0      TTL(3.3V) G.P. Input",
"Pin 8     OUT1_0     TTL(3.3V) G.P. Output",
"Pin 9     IN1_0      TTL(3.3V) G.P. Input",
"Pin 10    OUT2_0     TTL(3.3V) G.P. Output",
"",
"",
"10 Pin Header (P4)",
"--------------------------------------------------",
"Pin 1     Ground",
"Pin 2     +3.3V",
"Pin 3     TRG_1      TTL(3.3V) Trigger Input",
"Pin 4     TRG_OUT_1  TTL(3.3V) Copy of CC1, Output",
"Pin 5     Reserved",
"Pin 6     Reserved",
"Pin 7     IN2_1      TTL(3.3V) G.P. Input",
"Pin 8     OUT1_1     TTL(3.3V) G.P. Output",
"Pin 9     IN1_1      TTL(3.3V) G.P. Input",
"Pin 10    OUT2_1     TTL(3.3V) G.P. Output",
""
    };
}
