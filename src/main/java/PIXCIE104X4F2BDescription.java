/*
 * Draws the fixed-font description of a board set up as one Full unit and two Base units, listing
 * which connectors form each unit and the P3 and P4 header pins. The constructor adds an empty
 * line and the shared header lines from PIXCICLDescription after these lines and sizes the canvas
 * to the result. paint draws them one per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE104X4F2BDescription extends MuiCanvas {
	int dx, dy;
	int xpad = 10;
	int ypad = 10;
	String[] text;

	public PIXCIE104X4F2BDescription() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// The board lines come first, then an empty separator line, then the shared header lines.
		text = StringX.concat(e104text, "", PIXCICLDescription.headertext);
		// The canvas is sized once from the measured font; for a longest line of 57 characters and
		// dx of 7, the width is 399 + 20 = 419.
		setSize(StringX.maxLength(text) * dx + xpad*2,
			text.length * dy + ypad * 2);
	}

	@Override
	public void paint (Graphics g) {
		// Returns without drawing anything while the display is frozen.
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		for (int ind = 0; ind < text.length; ind++) {
			g.drawString(text[ind], xpad + 0 * dx, ypad + ind * dy);
		}
	}

	protected String[] e104text = {
		"",
		"The Camera Link connectors labeled MD0 (Base)",
		"and MD1 (Medium, Full, 80-Bit(Deca)) are unit 0,",
		"with additional signals available on P3.",
		"",
		"The Camera Link connector labeled MD2 (Base)",
		"is unit 1, with additional signals available",
		"on P3 and P4.",
		"",
		"The Camera Link connector labeled MD3 (Base)",
		"is unit 2, with additional signals available",
		"on P4.",
		"",
		"The switch must be set to 'Full' for the one",
		"Full and two Base configuration; power must",
		"be cycled after changing the switch position.",
		"",
		"10 Pin Header (P3)",
		"---------------------------------------------------------",
		"Pin 1     Ground",
		"Pin 2     +3.3V",
		"Pin 3     TRG_0      Unit 0 TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT_0  Unit 0 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     TRG_2      Unit 2 TTL(3.3V) Trigger Input",
		"Pin 6     TRG_OUT_2  Unit 2 TTL(3.3V) Copy of CC1, Output",
		"Pin 7     IN2_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 8     OUT1_0     Unit 0 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_0      Unit 0 TTL(3.3V) G.P. Input",
		"Pin 10    OUT2_0     Unit 0 TTL(3.3V) G.P. Output",
		"",
		"",
		"10 Pin Header (P4)",
		"---------------------------------------------------------",
		"Pin 1     Ground",
		"Pin 2     +3.3V",
		"Pin 3     TRG_1      Unit 1 TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT_1  Unit 1 TTL(3.3V) Copy of CC1, Output",
		"Pin 5     Reserved",
		"Pin 6     Reserved",
		"Pin 7     IN1_1      Unit 1 TTL(3.3V) G.P. Input",
		"Pin 8     OUT1_1     Unit 1 TTL(3.3V) G.P. Output",
		"Pin 9     IN1_2      Unit 2 TTL(3.3V) G.P. Input",
		"Pin 10    OUT1_2     Unit 2 TTL(3.3V) G.P. Output",
		""
	};

}
