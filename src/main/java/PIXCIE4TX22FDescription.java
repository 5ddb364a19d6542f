/*
 * Shows a board's connector, jumper, switch and header description as fixed-font text on a canvas.
 * Construction measures the font, combines the local lines with the shared header lines through
 * StringX.concat into text, and sizes the canvas once. paint draws that array one line per row.
 * The size is not recomputed, so it reflects only the text present when the constructor ran.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE4TX22FDescription extends MuiCanvas {
	/**
	 * Digit width and line height of the fixed font, used to convert the text dimensions into
	 * pixels.
	 */
	int dx,dy;
	int xpad = 10;
	/**
	 * Ten-pixel margin used on each side and as the drawing origin.
	 */
	int ypad = 10;
	
	/**
	 * Complete list of rows shown, built in the constructor.
	 */
	String[] text;

	public PIXCIE4TX22FDescription() {
		super();

		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		// The canvas font is set to the one just measured, so drawn text matches the computed
		// size.
		setFont(MuiStyle.fixedFont());

		// e4tx2text is ready here because instance initializers finish before the constructor body
		// starts.
		text = StringX.concat(e4tx2text, "", PIXCICLDescription.headertext);

		// For example, with a 58-character longest line at dx 7 and 70 rows at dy 16, the size is
		// 20 + 406 = 426 by 20 + 1120 = 1140 pixels.
		setSize(
			xpad*2 + StringX.maxLength(text)*dx,
			ypad*2 + text.length*dy
		);
	}


	@Override 
	public void paint(Graphics g) {
		// A frozen display causes this paint call to draw nothing.
		if (MuiAWT.isDisplayFrozen())
			return;

		// Draws row i at y = ypad + i*dy, starting every row at the left margin.
		for (int i=0; i<text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);

	}

	/**
	 * Describes one unit on two connectors, a second unit on an add-on board, power-over-cable
	 * jumpers, the mode switch, the status LED and both 10-pin headers. Empty strings are spacer
	 * rows.
	 */
	protected String[] e4tx2text = {
		"",
		"The Camera Link connectors labeled J1 (Base)",
		"and J2 (Medium, Full, 80-Bit(Deca)) are unit 0,",
		"with additional signals available on P1.",
	    "(Boards \"r1\" have silk screen of J1 & J2 reversed;",
		"connectors are in same relative position.)",
		"",
		"PoCL is enabled or disabled by a jumper on",
		"the component side of the board near the Base",
		"Camera Link connector; enable by placing jumper",
		"on \"pocl\" instead of \"gnd\".",
		"",
		"With add-on board:",
		"The Camera Link connectors labeled J1 (Base)",
		"and J2 (Medium, Full, 80-Bit(Deca)) are unit 1,",
		"with additional signals available on P2.",
		"PoCL is enabled or disabled by a jumper on ",
		"the component side of the board near the Base",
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
		"Pin 5     FENIN_0    Unit 0 TTL(3.3V) Frame Enable Input",
		"Pin 6     FENOUT_0   Unit 0 TTL(3.3V) Copy of FENIN2, Output",
		"Pin 7     IN2_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 8     OUT1_0     Unit 0 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 10    OUT2_0     Unit 0 TTL(3.3V) G.P. Output",
		"",
		"",
		"10 Pin Header (P2)",
		"---------------------------------------------------------",
		"Pin 1     Ground", 
		"Pin 2     +3.3V",
		"Pin 3     TRG_1      Unit 1 TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT_1  Unit 1 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     Reserved",
		"Pin 6     Reserved",
		"Pin 7     IN2_1      Unit 1 TTL(3.3V) G.P. Input",
		"Pin 8     OUT1_1     Unit 1 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_1      Unit 1 TTL(3.3V) G.P. Input",
		"Pin 10    OUT2_1     Unit 1 TTL(3.3V) G.P. Output",
		"",
	}; 
}
