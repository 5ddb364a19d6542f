/*
 * Shows a fixed block of connector pin notes on a canvas sized to fit it. The constructor measures
 * the fixed font once, and paint reuses those row and column sizes to place each string of text on
 * its own row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// CL3SD
class PIXCICL3SDDescription extends MuiCanvas {
	int dx, dy, xpad, ypad;

	/**
	 * Instance field initializers run before this body, so text is already filled here even though
	 * it is declared below; 34 rows at a dy of 15 would give a height of 34 * 15 + 2 * 10 = 530
	 * pixels.
	 */
	public PIXCICL3SDDescription() {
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

	protected String text[] = {
			"",
			"Note: The top Camera Link connector on CL3SD",
			"goes to the bottom Camera Link connector on",
			"the Basler A504 camera, and vice versa.",
			"",
			"10 Pin Header (P3)",
			"--------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +5V",
			"Pin 3/4   TRIGIN -/+ Diff. Trigger Input",
			"Pin 5/6   N/C",
			"Pin 7/8   CC4P -/+   Copy of Trigger, Output",
			"Pin 9/10  N/C",
			"",
			"10 Pin Header (P4)",
			"----------------------------------------------",
			"Pin 1,4,6,8,10    Ground",
			"Pin 2             +5V",
			"Pin 3             OUT1     TTL(*V) G.P. Output",
			"Pin 5             OUT2     TTL(*V) G.P. Output",
			"Pin 7             IN2      TTL(*V) G.P. Input",
			"Pin 9             IN1      TTL(*V) G.P. Input",
			"",
			"TTL(*V) signals are TTL 3.3V CMOS or TTL 5V,",
			"depending on whether the PCI slot is 5V or",
			"(rarely) 3.3V.",
			"",
			"6 Pin LEMO (P5)",
			"--------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +5V",
			"Pin 3/4   TRIGIN -/+ Diff. Trigger Input",
			"Pin 5/6   CC4P -/+   Copy of Trigger, Output",
			""
	};
}
