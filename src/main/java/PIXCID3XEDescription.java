/*
 * Draws a single header's pin list as fixed-font rows on a canvas sized from font measurements
 * taken in the constructor, which paint reuses for row placement.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCI D3XE connector pin descriptions
class PIXCID3XEDescription extends MuiCanvas {
	int dx, dy, xpad, ypad;

	public PIXCID3XEDescription() {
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
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		for (int i = 0; i < text.length; i++) {
			g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
		}
	}

	/**
	 * With no trailing blank row, the 13 rows end on a pin line, so the height 13 * dy + 20 leaves
	 * dy + 10 pixels below the last baseline.
	 */
	protected String text[] = {
			"",
			"10 Pin Header (P1)",
			"------------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +3.3V",
			"Pin 3     TRG      TTL(3.3V) Trigger Input",
			"Pin 4     TRGO     TTL(3.3V) Trigger Output",
			"Pin 5     FENIN    TTL(3.3V) Frame Enable Input",
			"Pin 6     FENOUT   TTL(3.3V) Frame Enable Output",
			"Pin 7     IN2      TTL(3.3V) G.P. Input",
			"Pin 8     OUT1     TTL(3.3V) G.P. Output",
			"Pin 9     IN1      TTL(3.3V) G.P. Input",
			"Pin 10    OUT2     TTL(3.3V) G.P. Output",
	};
}
