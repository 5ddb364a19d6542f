/*
 * Draws a fixed text description of a board on a canvas. The constructor measures the fixed font,
 * hands the board lines and the shared header lines to StringX.concat to form text, and sizes the
 * canvas from the widest line and the row count. paint only reads text and the measurements,
 * drawing rows in array order, and skips drawing while the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE4R5Description extends MuiCanvas {
	/**
	 * Per-character width (taken from "0") and per-row height of the fixed font.
	 */
	int dx,dy;
	int xpad = 10;
	/**
	 * Pixel margins applied on every side and as the top-left drawing offset.
	 */
	int ypad = 10;
	
	/**
	 * Rows to draw, assembled once in the constructor.
	 */
	String[] text;

	public PIXCIE4R5Description() {
		super();

		// The same font that is measured here is installed on the canvas, keeping the computed
		// size consistent with drawing.
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// Field initializers, including e4text, have already run by this point, so the array is
		// available even though it is declared later in the class.
		text = StringX.concat(e4text, "", PIXCICLDescription.headertext);

		// Width and height each get twice the pad. For example, a 54-character longest line at dx
		// 8 gives 20 + 432 = 452 pixels, and 76 rows at dy 15 give 20 + 1140 = 1160 pixels.
		setSize(
			xpad*2 + StringX.maxLength(text)*dx,
			ypad*2 + text.length*dy
		);
	}


	@Override 
	public void paint(Graphics g) {
		// While frozen, paint returns before touching the Graphics.
		if (MuiAWT.isDisplayFrozen())
			return;

		// String i is drawn with its baseline at ypad + i*dy, so row spacing equals the measured
		// font height.
		for (int i=0; i<text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);

	}

	/**
	 * Board lines covering the switch positions for each mode, the jumper-based power-over-cable
	 * setting, the two 10-pin headers and the optional 9-pin adapter.
	 */
	protected String[] e4text = {
		"",
		"Applies to Rev. 5 and later boards:",
		"",
		"",
		"To support dual Camera Link Base: move switch",
		"A3 toward the bracket and cycle power.",
		"The bottom Camera Link connector is unit 0,",
		"with additional signals available on P3.",
		"The top Camera Link connector is unit 1,",
		"with additional signals available on P6.",
		"",
		"To support Camera Link Base, Medium, Full, and",
		"80-Bit(Deca): move switch A3 away from the bracket",
		"and cycle power. If using a single Camera Link cable,",
		"it is connected to the bottom Camera Link connector.",
		"If using two Camera Link cables in Medium, Full, or",
		"80-Bit(Deca) Configuration, the bottom connector is",
		"'Base' and connected to the camera's 'Base' connector.",
		"Additional signals available on P3.",
		"",
		"PoCL is enabled or disabled by jumpers on " ,
		"the component side of the board; labeled",
		"\"POCL\" for the bottom Camera Link connector,",
		"and \"POCL1\" for the top Camera Link connector.",
		"",
		"",
		"10 Pin Header (P3)",
		"---------------------------------------------------",
		"Pin 1     Ground",
		"Pin 2     +3.3V",
		"Pin 3     TRG      TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT  TTL(3.3V) Copy of CC1, Output",
		"Pin 5     FEN_IN   TTL(3.3V) Frame Enable Input",
		"Pin 6     FEN_OUT  TTL(3.3V) Copy of FEN_IN, Output",
		"Pin 7     IN2      TTL(3.3V) G.P. Input",
		"Pin 8     OUT1     TTL(3.3V) G.P. Output",
		"Pin 9     IN1      TTL(3.3V) G.P. Input",
		"Pin 10    OUT2     TTL(3.3V) G.P. Output",
		"",
		"10 Pin Header (P6)",
		"----------------------------------------------------",
		"Pin 1     Ground",
		"Pin 2     +3.3V",
		"Pin 3     TRG2     TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT2 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     FEN_IN2  TTL(3.3V) Frame Enable Input",
		"Pin 6     FEN_OUT2 TTL(3.3V) Copy of FEN_IN2, Output",
		"Pin 7     IN22     TTL(3.3V) G.P. Input",
		"Pin 8     OUT12    TTL(3.3V) G.P. Output",
		"Pin 9     IN12     TTL(3.3V) G.P. Input",
		"Pin 10    OUT22    TTL(3.3V) G.P. Output",
		"",
		"Optional DB-9 Adapter (for either P3 or P6)",
		"---------------------------------------------------",
		"Pin 1     +3.3V",
		"Pin 2     TRG_OUT  TTL(3.3V) Copy of TRG, Output",
		"Pin 3     FEN_OUT  TTL(3.3V) Copy of FEN_IN, Output",
		"Pin 4     OUT1     TTL(3.3V) G.P. Output",
		"Pin 5     OUT2     TTL(3.3V) G.P. Output",
		"Pin 6     Ground",
		"Pin 7     TRG      TTL(3.3V) Trigger Input",
		"Pin 8     FEN_IN   TTL(3.3V) Frame Enable Input",
		"Pin 9     IN2      TTL(3.3V) G.P. Input",
		"",
	}; 
}
