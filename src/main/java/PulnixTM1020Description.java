/*
 * A canvas that prints two rotary-switch reference tables on a fixed-font character grid. The
 * first lists shutter positions 0 to 9 with a manual and an async meaning each, and the second
 * lists mode positions 0 to F. The constructor measures one cell from the fixed font and sizes the
 * canvas to 72 columns by 18 rows plus padding. paint places every string through drawGridString
 * by column and row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PulnixTM1020Description extends MuiCanvas {
	/**
	 * Cell size in pixels: dx is the width of "0" and dy the font's line height, so columns line
	 * up only because the font has a fixed width.
	 */
	int dx, dy;
	int xpad = 10, ypad = 10;

	public PulnixTM1020Description() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());

		dy = fm.getHeight();
		dx = fm.stringWidth("0");

		setFont(MuiStyle.fixedFont());
		// Seventy-two columns fit the widest line exactly, since "Reset Mode: Normal/Async" is 24
		// characters and starts at column 48. Rows 0 to 17 use all 18 rows.
		setSize(dx * 72 + xpad * 2, dy * 18 + ypad * 2);
	}

	private void drawGridString(Graphics g, int x, int y, String s) {
		// Converts column x and row y to pixels, and drawString treats the y pixel as the text
		// baseline. Example: with dx 7 and dy 14, column 4 row 3 draws at (10 + 28, 10 + 42) =
		// (38, 52).
		g.drawString(s, xpad + dx * x, ypad + dy * y);
	}

	public void paint(Graphics g) {
		// switch 1
		
		drawGridString(g, 4,  0, "SHUTTER CONTROL SWITCH");
		
		drawGridString(g, 4,  1, "Manual mode");
		drawGridString(g, 18, 1, "Async mode");

		drawGridString(g, 0,  2, "-------------------------------------");
		
		drawGridString(g, 0,  3, "0");
		drawGridString(g, 4,  3, "no shutter");
		drawGridString(g, 18, 3, "no shutter");
		
		drawGridString(g, 0,  4, "1");
		drawGridString(g, 4,  4, "1/60");
		drawGridString(g, 18, 4, "1/16,000");
		
		drawGridString(g, 0,  5, "2");
		drawGridString(g, 4,  5, "1/125");
		drawGridString(g, 18, 5, "1/8000");
		
		drawGridString(g, 0,  6, "3");
		drawGridString(g, 4,  6, "1/250");
		drawGridString(g, 18, 6, "1/4000");
		
		drawGridString(g, 0,  7, "4");
		drawGridString(g, 4,  7, "1/500");
		drawGridString(g, 18, 7, "1/2000");
		
		drawGridString(g, 0,  8, "5");
		drawGridString(g, 4,  8, "1/1000");
		drawGridString(g, 18, 8, "1/1000");
		
		drawGridString(g, 0,  9, "6");
		drawGridString(g, 4,  9, "1/2000");
		drawGridString(g, 18, 9, "1/500");
		
		drawGridString(g, 0, 10, "7");
		drawGridString(g, 4, 10, "1/4000");
		drawGridString(g, 18, 10, "1/250");
		
		drawGridString(g, 0, 11, "8");
		drawGridString(g, 4, 11, "1/8000");
		drawGridString(g, 18, 11, "1/125");
		
		drawGridString(g, 0, 12, "9");
		drawGridString(g, 4, 12, "1/16,000");
		drawGridString(g, 18, 12, "pulse width control");

		// switch 2
		
		drawGridString(g, 48,  0, "MODE CONTROL SWITCH");
		
		drawGridString(g, 44,  1, "#");
		drawGridString(g, 48,  1, "Controls");

		drawGridString(g, 44,  2, "----------------------------");
		
		drawGridString(g, 44,  3, "0");
		drawGridString(g, 48,  3, "Normal/Display Mode");
		
		drawGridString(g, 44,  4, "1");
		drawGridString(g, 48,  4, "Gain");
		
		drawGridString(g, 44,  5, "2");
		drawGridString(g, 48,  5, "A/D Ref. Top");
		
		drawGridString(g, 44,  6, "3");
		drawGridString(g, 48,  6, "A/D Ref. Bottom");
		
		drawGridString(g, 44,  7, "4");
		drawGridString(g, 48,  7, "Gain: 9dB/12dB");
		
		drawGridString(g, 44,  8, "5");
		drawGridString(g, 48,  8, "Gain: 18dB/22dB");
		
		drawGridString(g, 44,  9, "6");
		drawGridString(g, 48,  9, "Linear/LUT");
		
		drawGridString(g, 44, 10, "7");
		drawGridString(g, 48, 10, "Knee Selection");
		
		drawGridString(g, 44, 11, "8");
		drawGridString(g, 48, 11, "Reset Mode: Normal/Async");
		
		drawGridString(g, 44, 12, "9");
		drawGridString(g, 48, 12, "Factory Settings");
		
		drawGridString(g, 44, 13, "A");
		drawGridString(g, 48, 13, "Power Up Settings");
		
		drawGridString(g, 44, 14, "B-C");
		drawGridString(g, 48, 14, "User Pages");
		
		drawGridString(g, 44, 15, "D");
		drawGridString(g, 48, 15, "Direct Shutter Control");
		
		drawGridString(g, 44, 16, "E");
		drawGridString(g, 48, 16, "Scan: Normal/Binning");
		
		drawGridString(g, 44, 17, "F");
		drawGridString(g, 48, 17, "Scan: Normal/Custom");
	}
}
