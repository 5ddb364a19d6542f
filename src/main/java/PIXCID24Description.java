/*
 * Draws the pin notes in text as rows on a canvas whose size the constructor derives from the
 * fixed font's row height and the width of "0". Painting reuses the same measurements, so the
 * drawn text matches the computed size.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCI D24
class PIXCID24Description extends MuiCanvas {
	int dx, dy, xpad, ypad;

	public PIXCID24Description() {
		xpad = 10;
		ypad = 10;

		FontMetrics fm = this.getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// Width counts StringX.maxLength(text) cells of dx pixels plus padding on both sides; with
		// a value of 46 and a dx of 7 that is 46 * 7 + 20 = 342 pixels.
		setSize(StringX.maxLength(text) * dx + 2 * xpad,
				text.length * dy + 2 * ypad);
	}

	@Override
	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		for (int i = 0; i < text.length; i++) {
			g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
		}
	}

	/**
	 * The trailing comma adds no element, so the array holds 32 rows.
	 */
	protected String text[] = {
			"",
			"10 Pin Header (J1)",
			"----------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +5V",
			"Pin 3/4   TRG      -/+  Diff. Trigger Input",
			"Pin 5/6   FEN      -/+  Diff. Vert Drive Input",
			"Pin 7/8   STR      -/+  Diff. Strobe Output",
			"Pin 9/10  IO-RSVD  +/-  Diff. Input/Output",
			"",
			"10 Pin Header (J3)",
			"---------------------------------",
			"Pin 1,4,6,8,10     Ground",
			"Pin 2              +12V",
			"Pin 3     OUT1     TTL(*V) Output",
			"Pin 5     OUT2     TTL(*V) Output",
			"Pin 7     IN1      TTL(*V) Input",
			"Pin 9     IN2      TTL(*V) Input",
			"",
			"TTL(*V) signals are TTL 3.3V CMOS or TTL 5V,",
			"depending on whether the PCI slot is 5V or",
			"(rarely) 3.3V.",
			"",
			"Optional DB-9 Differential<=>TTL Converter",
			"---------------------------------------------",
			"Pin 1            Ground",
			"Pin 2,3,4,5      N/C",
			"Pin 6            +5V",
			"Pin 7     TRG    TTL(5V) Trigger Input",
			"Pin 8     FEN    TTL(5V) Vertical Drive Input",
			"Pin 9     STR    TTL(5V) Strobe Output",
			"",
	};
}
