/*
 * Renders a fixed block of board description text on a canvas. The constructor measures the fixed
 * font, passes this class's line table and the shared header lines to StringX.concat to build
 * text, and sizes the canvas to fit once. paint then draws the lines one per row. Because the size
 * is fixed at construction, later changes to text are drawn but the canvas is not resized for
 * them.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE4G24BDescription extends MuiCanvas {
	/**
	 * dy is the font's line height and dx the width of the digit 0. Both are set in the
	 * constructor and used as the row step and the column step.
	 */
	int dx,dy;
	int xpad = 10;
	int ypad = 10;
	
	String[] text;

	public PIXCIE4G24BDescription() {
		super();

		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// The line table is an instance field initializer, which Java runs after super() and
		// before this body. So it is already filled here, even though it is declared further down.
		text = StringX.concat(e4g2text, "", PIXCICLDescription.headertext);

		// The width assumes every character is as wide as "0", which holds only for a fixed-pitch
		// font. For example, a longest line of 60 characters with dx 7 gives 20 + 420 = 440
		// pixels, and 80 lines with dy 15 give 20 + 1200 = 1220.
		setSize(
			xpad*2 + StringX.maxLength(text)*dx,
			ypad*2 + text.length*dy
		);
	}


	@Override 
	public void paint(Graphics g) {
		// While the display is frozen, this call draws nothing at all.
		if (MuiAWT.isDisplayFrozen())
			return;

		// Row i is drawn at y = ypad + i*dy, so with dy 15 the third line (i = 2) lands at y 40.
		// Every line starts at the left pad.
		for (int i=0; i<text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);

	}

	/**
	 * Covers the board's connector units, the reconfiguration switch and both 10-pin header
	 * pinouts. Blank strings become empty rows and still count toward the canvas height.
	 */
	protected String[] e4g2text = {
		"",
		"The Camera Link connector labeled MD0",
		"is unit 0 (Base) with additional signals",
		"available on P3.",
		"",
		"The Camera Link connector labeled MD1",
		"is unit 1 (Base) with additional signals",
		"available on P3.",
		"",
		"The Camera Link connector labeled MD2",
		"is unit 2 (Base) with additional signals",
		"available on P4.",
		"",
		"The Camera Link connector labeled MD3",
		"is unit 3 (Base) with additional signals",
		"available on P4.",
		"",
		"Connectors MD0 and MD1 are mounted on the",
		"card's bracket.",
		"",
		"A switch allows reconfiguring for dual Camera Link",
		"Base, Medium, Full, and 80-Bit(Deca) mode; power",
		"must be cycled after changing the switch position.",
		"",
		"10 Pin Header (P3)",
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
		"10 Pin Header (P4)",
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
		"",
	}; 
}
