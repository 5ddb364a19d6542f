/*
 * Displays pin notes for several connector headers as rows of fixed-font text. The constructor
 * measures the font, then sets the canvas size from the row count and StringX.maxLength(text);
 * paint draws each row at the same spacing used for that size.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCI D2X connector pin descriptions
class PIXCID2XDescription extends MuiCanvas {
	int dx, dy, xpad, ypad;

	public PIXCID2XDescription() {
		xpad = 10;
		ypad = 10;

		FontMetrics fm = this.getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());

		// Height is rows times dy plus top and bottom padding: 40 rows at a dy of 15 give 40 * 15
		// + 20 = 620 pixels, so adding or removing rows in text changes the size on the next
		// construction.
		setSize(StringX.maxLength(text) * dx + 2 * xpad,
				text.length * dy + 2 * ypad);
	}

	@Override
	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen()) {
			return;
		}

		for (int i = 0; i < text.length; i++) {
			// xpad + 0 * dx always equals xpad, so every row starts at the same left edge.
			g.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
		}
	}

	/**
	 * Row order here is display order; blank strings act as spacer rows between connector
	 * sections.
	 */
	protected String text[] = {
			"",
			"10 Pin Header (HDR1)",
			"-----------------------------------------------",
			"Pin 1     Ground",
			"Pin 2     +5V",
			"Pin 3/4   TRIG     -/+ Diff. Trigger Input",
			"Pin 5/6   FEN      -/+ Diff. Frame Enable Input",
			"Pin 7/8   STR1     -/+ Diff. Strobe Output",
			"Pin 9/10  IO-RSVD  -/+ Diff. Input/Output",
			"",
			"10 Pin Header (HDR2 Rev 1 & 2)",
			"----------------------------------------------",
			"Pin 1                 Ground",
			"Pin 2                 +5V",
			"Pin 3/4      TRIG24   -/+  Diff. Trigger Input",
			"Pin 9/10     IO-RSVD  -/+  Diff. Input/Output",
			"Pin 5,6,7,8           N/C",
			"",
			"10 Pin Header (HDR3 Rev 1 & 2, HDR2 Rev 3+)",
			"-------------------------------------------",
			"Pin 1,4,6,8,10      Ground",
			"Pin 2               +12V",
			"Pin 3     OUT1      TTL(*V) G.P. Output",
			"Pin 5     OUT2      TTL(*V) G.P. Output",
			"Pin 7     IN2       TTL(*V) G.P. Input",
			"Pin 9     IN1       TTL(*V) G.P. Input",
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
