/*
 * Draws the fixed-font description for a board with four Base units, MD0 to MD3, where P3 carries
 * signals for units 0 and 1 and P4 for units 2 and 3. The constructor appends an empty string and
 * the shared header lines from PIXCICLDescription after the board lines. It then sizes the canvas
 * from the longest line and the line count, and paint draws one line per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE104X44BDescription extends MuiCanvas {
	int dx, dy;
	int xpad = 10;
	int ypad = 10;
	String[] text;

	public PIXCIE104X44BDescription() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		text = StringX.concat(e104text, "", PIXCICLDescription.headertext);
		// Height is the line count times dy plus top and bottom padding; for 60 lines and dy of
		// 15, that is 900 + 20 = 920.
		setSize(StringX.maxLength(text) * dx + xpad*2,
			text.length * dy + ypad * 2);
	}

	@Override
	public void paint (Graphics g) {
		// Returns without drawing while MuiAWT reports the display as frozen.
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		for (int ind = 0; ind < text.length; ind++) {
			// The y argument is the text baseline, so row ind sits ind lines below ypad; with dy
			// of 15, row 3 is at 55. The 0 * dx term keeps every line flush at xpad.
			g.drawString(text[ind], xpad + 0 * dx, ypad + ind * dy);
		}
	}

	protected String[] e104text = {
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
		"On Rev. 2 and later boards, a switch allows",
		"reconfiguring for dual Camera Link Base, Medium,",
		"Full, and 80-Bit(Deca) mode; power must be cycled ",
		"after changing the switch position.",
		"",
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
		""
	};

}
