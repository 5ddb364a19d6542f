/*
 * Draws a fixed monospaced table of the board's connectors and header pinouts. The constructor
 * takes the font's line height and the width of "0" as the cell size, and sizes the canvas so
 * every line fits inside 10-pixel padding. paint draws the lines on that grid unless the display
 * is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCISV7Description extends MuiCanvas {

	int dx, dy;
	int xpad = 10, ypad = 10;

	public PIXCISV7Description (int dtmodel, int subid) {

		FontMetrics fm = getFontMetrics (MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth ("0");

		setFont (MuiStyle.fixedFont());
		// With a fixed font every character is dx wide, so the width is the longest line's length
		// times dx plus both pads; for example, 45 characters at 7 pixels gives 45*7 + 20 = 335.
		setSize  (StringX.maxLength(text) * dx + (xpad * 2), (text.length * dy) + (ypad * 2));
	}

	public void paint (Graphics g) {
		if (MuiAWT.isDisplayFrozen())  return;

		for (int t = 0; t < text.length; t++)
			g.drawString (text[t], xpad + 0*dx, ypad + t*dy);
	}

	/**
	 * Instance initializers run before the constructor body, so this array is already filled when
	 * the constructor measures it.
	 */
	protected String[] text = {	
		"BNC Connnectors",
		"-------------------------------------",
		"Lower    VIDEO0   Video Input, unit 0",
		"Upper    VIDEO1   Video Input, unit 1",
		"",
		"BNC connectors have 75 \u03a9",
		"termination.",
		"",
		"SMA Connnectors",
		"---------------------------------------------",
		"Lower    SMA_IN   TTL Trigger Input (default)",
		"Upper    SMA_OUT  Copy of SMA_IN (default)",
		"",
		"The SMA connectors can be reassigned",
		"via software.",
		"",
		"10 Pin Header - Unit 0 Signals",
		"(P2 on Rev. 0, 1, 2. P3-0 on Rev. 4)",
		"------------------------------------",
		"Pin 1    Ground",
		"Pin 2    +3.3V",
		"Pin 3    TRG      TTL Trigger Input",
		"Pin 4    STRB     TTL Strobe Output",
		"Pin 5    N/C",
		"Pin 6    N/C",
		"Pin 7    IN2      TTL G.P. Input",
		"Pin 8    OUT1     TTL G.P. Output",
		"Pin 9    IN1      TTL G.P. Input",
		"Pin 10   OUT2     TTL G.P. Output",
		"",
		"10 Pin Header - Unit 1 Signals",
		"(P3 on Rev. 0, 1, 2. P4-1 on Rev. 4)",
		"------------------------------------",
		"Pin 1    Ground",
		"Pin 2    +3.3V",
		"Pin 3    TRG      TTL Trigger Input",
		"Pin 4    STRB     TTL Strobe Output",
		"Pin 5    N/C",
		"Pin 6    N/C",
		"Pin 7    IN1      TTL G.P. Input",
		"Pin 8    OUT1     TTL G.P. Output",
		"Pin 9    IN2      TTL G.P. Input",
		"Pin 10   OUT2     TTL G.P. Output",
		"",
		"All TTL signals are 3.3V CMOS.",
	};
}
