/*
 * Displays this board's connector and header description as a canvas of fixed-font text. The
 * constructor measures the font, joins the local lines with the shared header lines through
 * StringX.concat, and sets the size from the longest line and the line count. paint redraws those
 * lines top to bottom unless the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE4G2F2BDescription extends MuiCanvas {
	/**
	 * Line height and digit width of the fixed font, measured once in the constructor.
	 */
	int dx,dy;
	int xpad = 10;
	int ypad = 10;
	
	String[] text;

	public PIXCIE4G2F2BDescription() {
		super();

		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// e4g2text is already filled at this point because instance field initializers run before
		// the constructor body, despite being declared below.
		text = StringX.concat(e4g2text, "", PIXCICLDescription.headertext);

		// The 10-pixel pad is added on both sides, and the width is character count times dx. For
		// example, 57 characters at dx 8 give 20 + 456 = 476 pixels.
		setSize(
			xpad*2 + StringX.maxLength(text)*dx,
			ypad*2 + text.length*dy
		);
	}


	@Override 
	public void paint(Graphics g) {
		// A frozen display suppresses all drawing for this call.
		if (MuiAWT.isDisplayFrozen())
			return;

		for (int i=0; i<text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);

	}

	/**
	 * These lines describe three units on four connectors plus the P3 and P4 headers. Empty
	 * strings act as spacer rows.
	 */
	protected String[] e4g2text = {
		"",
		"The Camera Link connectors labeled MD0 (Base)",
		"and MD1 (Medium, Full, 80-Bit(Deca)) are unit 0,",
		"with additional signals available on P3.",
		"Connectors MD0 and MD1 are mounted on the",
		"card's bracket.",
		"",
		"The Camera Link connector labeled MD2 (Base)",
		"is unit 1, with additional signals available",
		"on P3 and P4.",
		"",
		"The Camera Link connector labeled MD3 (Base)",
		"is unit 2, with additional signals available",
		"on P4.",
		"",
		"",
		"10 Pin Header (P3)",
		"---------------------------------------------------------",
		"Pin 1     Ground", 
		"Pin 2     +3.3V",
		"Pin 3     TRG_0      Unit 0 TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT_0  Unit 0 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     FENIN_0    Unit 0 TTL(3.3V) Frame Enable Input",
		"Pin 6     FENOUT_0   Unit 0 TTL(3.3V) Copy of FENIN2, Output",
		"Pin 7     IN2_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 7     TRG_1      Unit 1 TTL(3.3V) Trigger Input",
		"Pin 8     OUT1_0     Unit 0 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 9     FENIN_1    Unit 1 TTL(3.3V) Frame Enable Input",
		"Pin 10    OUT2_0     Unit 0 TTL(3.3V) G.P. Output",
		"",
		"Note: Pin 7 and 9 are dual purpose inputs.",
		"",
		"",
		"10 Pin Header (P4)",
		"---------------------------------------------------------",
		"Pin 1     Ground", 
		"Pin 2     +3.3V",
		"Pin 3     N/C",
		"Pin 4     N/C",
		"Pin 5     TBD",
		"Pin 6     TBD",
		"Pin 7     TRG_2      Unit 2 TTL(3.3V) Trigger Input",
		"Pin 8     OUT1_1     Unit 1 TTL(3.3V) G.P. Output",
		"Pin 9     FENIN_2    Unit 2 TTL(3.3V) Frame Enable Input",
		"Pin 10    OUT1_2     Unit 2 TTL(3.3V) G.P. Output",
		"",
	};
}
