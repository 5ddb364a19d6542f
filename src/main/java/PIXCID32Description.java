/*
 * Paints pin notes from text as fixed-font rows on a canvas sized to hold every row. The
 * constructor computes dy and dx from the font and sizes the canvas; paint, unless
 * MuiAWT.isDisplayFrozen() returns true, draws row i with its baseline at ypad + i * dy.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCI D32 connector pin descriptions
class PIXCID32Description extends MuiCanvas {
	int dx, dy, xpad, ypad;

	public PIXCID32Description() {
		xpad = 10;
		ypad = 10;

		FontMetrics fm = this.getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// 27 rows at a dy of 15 give a height of 27 * 15 + 2 * 10 = 425 pixels; the width uses the
		// same padding on left and right.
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

	protected String text[] = {
			"",
			"10 Pin Header (J1)",
			"---------------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +5V",
			"Pin 3     ETSTRB   TTL(*V) Strobe Output",
			"Pin 4     +12V",
			"Pin 5     ETRG     TTL(*V) Trigger Input",
			"Pin 6     EEVDN    TTL(*V) Vert Drive Input",
			"Pin 7     TRG-     Diff. Trigger Input or G.P Input",
			"Pin 8     TRG+     Diff. Trigger Input or G.P Input",
			"Pin 9     FEN-     Diff. Vert Drive Input",
			"Pin 10    FEN+     Diff. Vert Drive Input",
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
