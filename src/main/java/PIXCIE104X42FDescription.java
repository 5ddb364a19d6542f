/*
 * Draws a fixed-font panel of text lines describing the connectors, switch and header pins of one
 * board. The constructor joins the board lines, an empty string and the shared header lines from
 * PIXCICLDescription into text, then sizes the canvas to fit. paint then draws those lines, one
 * per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIE104X42FDescription extends MuiCanvas {
	/**
	 * dx is the width of the "0" glyph, used as the width of every character of the fixed font; dy
	 * is the line height.
	 */
	int dx, dy;
	int xpad = 10;
	int ypad = 10;
	String[] text;

	public PIXCIE104X42FDescription() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// e104text is an instance field initializer, so it is already filled when this body runs,
		// even though it is declared below.
		text = StringX.concat(e104text, "", PIXCICLDescription.headertext);
		// Width is the longest line times dx plus padding on both sides; with a 50-character
		// longest line and dx of 7, that is 350 + 20 = 370.
		setSize(StringX.maxLength(text) * dx + xpad*2,
			text.length * dy + ypad * 2);
	}

	@Override
	public void paint (Graphics g) {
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
		"The Camera Link connectors labeled MD2 (Base)",
		"and MD3 (Medium, Full, 80-Bit(Deca)) are unit 1,",
		"with additional signals available on P4.",
		"",
		"On Rev. 2 and later boards, a switch allows",
		"reconfiguring for quad Camera Link Base mode;",
		"power must be cycled after changing the switch",
		"position.",
		"",
		"",
		"10 Pin Header (P3)",
		"--------------------------------------------------",
		"Pin 1     Ground",
		"Pin 2     +3.3V",
		"Pin 3     TRG_0      TTL(3.3V) Trigger Input",
		"Pin 4     TRG_OUT_0  TTL(3.3V) Copy of CC1, Output",
		"Pin 5     Reserved",
		"Pin 6     Reserved",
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
		"",
		"For PCIe/104 Type 1 carrier board.",
		"Boards with serial number 230 and later require",
		"that the motherboard's PCI bus be bifurcated."
	};

}
