/*
 * Draws the fixed-font description of a board whose two units each use a pair of connectors, with
 * pin lists for headers P3 and P4. Unlike the other description canvases, it shows its own text
 * array alone, with no shared header lines appended.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE104X4Description extends MuiCanvas {
	int dx, dy;
	int xpad = 10;
	int ypad = 10;

	public PIXCIE104X4Description() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// text is assigned by its field initializer before this body runs, so its length and
		// longest line are already known for sizing.
		setSize(StringX.maxLength(text) * dx + xpad*2,
			text.length * dy + ypad * 2);
	}

	@Override
	public void paint (Graphics g) {
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		for (int ind = 0; ind < text.length; ind++) {
			// Lines are drawn top to bottom at a fixed dy step from ypad; the first entry is
			// empty, so the first visible line is on the second row.
			g.drawString(text[ind], xpad + 0 * dx, ypad + ind * dy);
		}
	}

	String[] text = {
		"",
		"The Camera Link connectors labeled MD0 (Base)",
		"and MD1 (Medium, Full, Deca) are unit 0,",
		"with additional signals available on P3.",
		"",
		"The Camera Link connectors labeled MD2 (Base)",
		"and MD3 (Medium, Full, Deca) are unit 1,",
		"with additional signals available on P4.",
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
		"Pin 7     IN1      TTL(3.3V) G.P. Input",
		"Pin 8     OUT1     TTL(3.3V) G.P. Output",
		"Pin 9     IN2      TTL(3.3V) G.P. Input",
		"Pin 10    OUT2     TTL(3.3V) G.P. Output",
		"",
		"",
		"10 Pin Header (P4)",
		"---------------------------------------------------",
		"Pin 1     Ground",
		"Pin 2     +3.3V",
		"Pin 3     TRG      TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT  TTL(3.3V) Copy of CC1, Output",
		"Pin 5     N/C",
		"Pin 6     N/C",
		"Pin 7     IN1      TTL(3.3V) G.P. Input",
		"Pin 8     OUT1     TTL(3.3V) G.P. Output",
		"Pin 9     IN2      TTL(3.3V) G.P. Input",
		"Pin 10    OUT2     TTL(3.3V) G.P. Output",
		""
	};

}
