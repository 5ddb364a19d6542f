/*
 * Presents a static board description as text drawn on a canvas. At construction the fixed font is
 * measured and applied, the board's own lines and the shared header lines are combined by
 * StringX.concat into text, and the canvas is sized to hold them. paint walks text in order,
 * drawing one line per row. No other state is kept, so the only required order is that the
 * constructor builds text before any paint.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE4R4Description extends MuiCanvas {
	/**
	 * dx is the pixel width of "0" and dy the font height. Together they turn character counts and
	 * line indices into pixel extents.
	 */
	int dx,dy;
	/**
	 * Margins in pixels, used both for the size and for the drawing origin.
	 */
	int xpad = 10;
	int ypad = 10;
	
	/**
	 * The full set of rows to draw, built once in the constructor from the local table and the
	 * shared header.
	 */
	String[] text;

	public PIXCIE4R4Description() {
		super();

		// The font is measured here and also set on the canvas, so the size computed below matches
		// what paint draws with.
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// e4text can be read here because its field initializer runs before this constructor body.
		text = StringX.concat(e4text, "", PIXCICLDescription.headertext);

		// For example, 55 columns at dx 7 and 75 rows at dy 14 give a size of 20 + 385 = 405 by 20
		// + 1050 = 1070 pixels. This is correct only if each character matches the width of "0".
		setSize(
			xpad*2 + StringX.maxLength(text)*dx,
			ypad*2 + text.length*dy
		);
	}


	@Override 
	public void paint(Graphics g) {
		// Nothing is drawn while the display is frozen.
		if (MuiAWT.isDisplayFrozen())
			return;

		// Rows are placed at ypad + i*dy, one per string, with blank strings leaving an empty row.
		for (int i=0; i<text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);

	}

	/**
	 * Covers the switch settings for the two cabling modes, the power-over-cable switches, both
	 * 10-pin headers and the optional 9-pin adapter pinout.
	 */
	protected String[] e4text = {
		"",
		"Applies to Rev. 4 boards:",
		"",
		"",
		"To support dual Camera Link Base: move switch",
		"H6 away from the bus fingers and cycle power.",
		"The bottom Camera Link connector is unit 0,",
		"with additional signals available on P3.",
		"The top Camera Link connector is unit 1,",
		"with additional signals available on P6.",
		"",
		"To support Camera Link Base, Medium, Full,",
		"and 80-Bit(Deca): move switch H6 toward the",
		"bus fingers and cycle power. If using a single",
		"Camera Link cable, it is connected to the bottom",
		"Camera Link connector. If using two Camera Link",
		"cables in Medium, Full, or 80-Bit(Deca)",
		"Configuration, the bottom connector is 'Base'",
		"and connected to the camera's 'Base' connector.",
		"Additional signals are available on P3.",
		"",
		"Supports Power over Camera Link (PoCL) on both",
		"connectors.  On Rev 4 boards, PoCL is enabled or",
		"disabled by switches (one per Camera Link",
		"connector) on the the non-component side of",
		"the board.",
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
