/*
 * Renders the pin list in text as left-aligned rows on a canvas that the constructor sizes from
 * the fixed font. The row height dy and cell width dx, measured once, are shared by the size
 * calculation and by paint.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCI D2X1 connector pin descriptions
class PIXCID2X1Description extends MuiCanvas {
	int dx, dy, xpad, ypad;

	public PIXCID2X1Description() {
		xpad = 10;
		ypad = 10;

		FontMetrics fm = this.getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		setSize(StringX.maxLength(text) * dx + 2 * xpad,
				text.length * dy + 2 * ypad);
	}

	@Override
	public void paint(Graphics g) {
		// When this returns true, paint draws nothing for this call.
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		// Each row's baseline sits at ypad + i * dy, so row 3 lands 10 + 3 * dy down; because
		// drawString places the baseline at that y, the empty first row means no glyphs are drawn
		// into the top padding.
		for (int i = 0; i < text.length; i++) {
			g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
		}
	}

	protected String text[] = {
			"",
			"10 Pin Header (HDR1)",
			"------------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +5V",
			"Pin 3/4   TRIG      -/+ Diff. Trigger Input",
			"Pin 5/6   FEN       -/+ Diff. Frame Enable Input",
			"Pin 7/8   STR1      -/+ Diff. Strobe Output",
			"Pin 9/10  IO-RSVD   -/+ Diff. Input/Output",
			"",
			"10 Pin Header (HDR2)",
			"--------------------------------------",
			"Pin 1,4,6,8,10     Ground",
			"Pin 2              +12V",
			"Pin 3     OUT1     TTL(*V) G.P. Output",
			"Pin 5     OUT2     TTL(*V) G.P. Output",
			"Pin 7     IN2      TTL(*V) G.P. Input",
			"Pin 9     IN1      TTL(*V) G.P. Input",
			"",
			"TTL(*V) signals are TTL 3.3V CMOS or TTL 5V,",
			"depending on whether the PCI slot is 5V or",
			"(rarely) 3.3V.",
			"",
			"DB-9",
			"-------------------------------------------",
			"Pin 1     Ground",
			"Pin 2/7   TRIG -/+ Diff. Trigger Input",
			"Pin 3/8   FEN  -/+ Diff. Frame Enable Input",
			"Pin 4/9   STR1 -/+ Diff. Strobe Output",
			"Pin 5     N/C",
			"Pin 6     +5V",
			"",
	};
}
