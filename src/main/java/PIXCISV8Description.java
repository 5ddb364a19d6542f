/*
 * Draws the 10-pin header pinout in a fixed font, sizing the canvas from the font's line height
 * and the width of "0" plus 10-pixel padding. paint draws each line on that grid unless the
 * display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISV8Description extends MuiCanvas {

	int dx, dy;
	int xpad = 10, ypad = 10;

	public PIXCISV8Description() {

		FontMetrics fm = getFontMetrics (MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth ("0");

		setFont (MuiStyle.fixedFont());
		setSize  (StringX.maxLength(text) * dx + (xpad * 2), (text.length * dy) + (ypad * 2));
	}

	public void paint (Graphics g) {
		if (MuiAWT.isDisplayFrozen())  return;

		for (int t = 0; t < text.length; t++)
			g.drawString (text[t], xpad + 0*dx, ypad + t*dy);
	}

	/**
	 * Filled before the constructor body runs, so the sizing sees all 14 lines.
	 */
	protected String[] text = {	
		"10 Pin Header (P2)",
		"-----------------------------------",
		"Pin 1    Ground",
		"Pin 2    +3.3V",
		"Pin 3    TRG      TTL Trigger Input",
		"Pin 4    TRGO     TTL Trigger Output",
		"Pin 5    Reserved",
		"Pin 6    Reserved",
		"Pin 7    IN2      TTL G.P. Input",
		"Pin 8    OUT1     TTL G.P. Output",
		"Pin 9    IN1      TTL G.P. Input",
		"Pin 10   OUT2     TTL G.P. Output",
		"",
		"All TTL signals are 3.3V CMOS.",
	};
}
