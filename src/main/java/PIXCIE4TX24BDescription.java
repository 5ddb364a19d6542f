/*
 * Paints a fixed block of descriptive text for a board with two base units, plus two more on an
 * add-on board. The constructor measures the fixed font, builds text by handing the local table
 * and the shared header table to StringX.concat, and sets a size large enough for every line.
 * paint then draws the rows in order. Nothing else changes state, so the canvas size always
 * reflects the text assembled at construction.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE4TX24BDescription extends MuiCanvas {
	/**
	 * Width of "0" and line height in the fixed font, shared by the sizing code and paint.
	 */
	int dx,dy;
	int xpad = 10;
	/**
	 * Pixel margin on each side, also used as the starting x and y for drawing.
	 */
	int ypad = 10;
	
	/**
	 * Rows displayed, set once in the constructor and read only by paint.
	 */
	String[] text;

	public PIXCIE4TX24BDescription() {
		super();

		// Measuring and installing the same font keeps the size computed below consistent with the
		// drawn text.
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// The table field below has already been initialized, since Java runs field initializers
		// right after super() and before these statements.
		text = StringX.concat(e4tx2text, "", PIXCICLDescription.headertext);

		// Width is the longest line's character count times dx plus both margins. For example, 59
		// characters at dx 7 give 20 + 413 = 433 pixels, and 82 rows at dy 15 give a height of 20
		// + 1230 = 1250.
		setSize(
			xpad*2 + StringX.maxLength(text)*dx,
			ypad*2 + text.length*dy
		);
	}


	@Override 
	public void paint(Graphics g) {
		// Drawing is skipped entirely while the display is frozen.
		if (MuiAWT.isDisplayFrozen())
			return;

		// Each string gets its own row at ypad + i*dy. A blank string leaves that row empty but
		// keeps later rows in place.
		for (int i=0; i<text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);

	}

	/**
	 * Lines covering the four base units, power-over-cable jumpers, the mode switch, the status
	 * LED and the two 10-pin headers. One indented line continues the entry above it rather than
	 * starting a new pin.
	 */
	protected String[] e4tx2text = {
		"",
		"The Camera Link connector labeled J1",
		"is unit 0 (Base) with additional signals",
		"available on P1.",
		"The Camera Link connector labeled J2",
		"is unit 1 (Base) with additional signals",
		"available on P2.",
	    "(Boards \"r1\" have silk screen of J1 & J2 reversed;",
		"connectors are in same relative position.)",
		"",
		"PoCL is enabled or disabled by jumpers on",
		"the component side of the board each near a Base",
		"Camera Link connector; enable by placing jumper",
		"on \"pocl\" instead of \"gnd\".",
		"",
		"With add-on board:",
		"The Camera Link connector labeled J1 (Base)",
		"is unit 2.",
		"The Camera Link connector labeled J2 (Base) ",
		"is unit 3.",
		"PoCL is enabled or disabled by a jumper on ",
		"the component side of the board each near a Base",
		"Camera Link connector; enable by placing jumper",
		"on \"pocl\" instead of \"gnd\".",
		"",
		"Switch labeled SW1 allows reconfiguring for single",
		"(or dual with add-on board) Camera Link Base, Medium,",
		"Full, and 80-Bit(Deca) mode (SW1 left) versus dual",
		"(or quad with add-on board) Camera Link Base mode",
		"(SW1 right; L/R with respect to silk screen text).",
		"Power must be cycled after changing switch position.",
		"", 
		"The \"run\" LED indicates that the TX2 is running;",
		"it will (slowly) extinguish after Tegra is shut down.",
		"",
		"10 Pin Header (P1)",
		"---------------------------------------------------------",
		"Pin 1     Ground", 
		"Pin 2     +3.3V",
		"Pin 3     TRG_0      Unit 0 TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT_0  Unit 0 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     TRG_1      Unit 1 TTL(3.3V) Trigger Input",
		"Pin 6     TRG_OUT_1  Unit 1 TTL(3.3V) Copy of CC1, Output",
		"Pin 7     IN1_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 8     OUT1_0     Unit 0 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_1      Unit 1 TTL(3.3V) G.P. Input",
		"Pin 10    OUT1_1     Unit 1 TTL(3.3V) G.P. Output",
		"",
		"",
		"10 Pin Header (P2)",
		"----------------------------------------------------------",
		"Pin 1     Ground", 
		"Pin 2     +3.3V",
		"Pin 3     TRG_2       Unit 2 TTL(3.3V) Trigger Input",
		"Pin 3     TRG_3       Unit 3 TTL(3.3V) Trigger Input",	
	    "                      (Pin 3 is TRG for both Unit 2 & 3)",		
		"Pin 4     TRG_OUT_2   Unit 2 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     Reserved",
		"Pin 6     Reserved",
		"Pin 7     IN1_2       Unit 2 TTL(3.3V) G.P. Input",
		"Pin 8     OUT1_2      Unit 2 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_3       Unit 3 TTL(3.3V) G.P. Input",
		"Pin 10    OUT1_3      Unit 3 TTL(3.3V) G.P. Output",
		"",
	}; 
}
