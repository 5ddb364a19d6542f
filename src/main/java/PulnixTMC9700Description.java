/*
 * Paints a fixed reference card in a monospaced font. On the left it shows shutter-switch
 * positions 0–9 with their manual and async exposure times, and on the right mode-switch positions
 * 0–9 and A-F with the control each selects. The constructor measures the font once to get a
 * character cell and sizes the canvas as a grid of such cells. paint then places every string by
 * column and row through drawCell, which turns grid cells into pixel positions.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PulnixTMC9700Description extends MuiCanvas {
	/**
	 * Pixel width of one text column, taken from the width of "0"; it serves every glyph only
	 * because the font is monospaced.
	 */
	int dx;
	/**
	 * Pixel height of one text row, the font's line height.
	 */
	int dy;
	int xpad = 10;
	int ypad = 10;
	public PulnixTMC9700Description() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0"); // char width for mono font
		setFont(MuiStyle.fixedFont());
		// Room for 88 columns by 15 rows of cells plus padding on each side; the right table
		// starts at column 44 and its last line is row 13.
		setSize(88*dx+xpad*2, 15*dy+ypad*2);
	}
	/**
	 * Here dx and dy are a cell column and row and shadow the pixel-size fields, which are reached
	 * through this; with 7-px columns and 15-px rows, column 4 row 2 lands at (10+28, 10+30) =
	 * (38, 40), and since drawString places the baseline, row 0's text rises into the top padding.
	 */
	private void drawCell(Graphics g, int dx, int dy, String cellStr) {
		g.drawString(cellStr, xpad+dx*this.dx, ypad+dy*this.dy);
	}
	public void paint(Graphics g) {
		// Left table layout: position digit at column 0, manual-mode value at column 4, async-mode
		// value at column 18; row steps down one cell per line.
		int col = 4;
		int row = 0;
		drawCell(g, col, row, "SHUTTER CONTROL SWITCH");
		row++;
		drawCell(g, col, row, "Manual mode");
		drawCell(g, col+14, row, "Async mode");
		row++;
		drawCell(g, 0, row, "-------------------------------------");
		row++;
		drawCell(g, 0, row, "0");
		drawCell(g, col, row, "no shutter");
		drawCell(g, col+14, row, "no shutter");
		row++;
		drawCell(g, 0, row, "1");
		drawCell(g, col, row, "1/60");
		drawCell(g, col+14, row, "1/16,000");
		row++;
		drawCell(g, 0, row, "2");
		drawCell(g, col, row, "1/125");
		drawCell(g, col+14, row, "1/8000");
		row++;
		drawCell(g, 0, row, "3");
		drawCell(g, col, row, "1/250");
		drawCell(g, col+14, row, "1/4000");
		row++;
		drawCell(g, 0, row, "4");
		drawCell(g, col, row, "1/500");
		drawCell(g, col+14, row, "1/2000");
		row++;
		drawCell(g, 0, row, "5");
		drawCell(g, col, row, "1/1000");
		drawCell(g, col+14, row, "1/1000");
		row++;
		drawCell(g, 0, row, "6");
		drawCell(g, col, row, "1/2000");
		drawCell(g, col+14, row, "1/500");
		row++;
		drawCell(g, 0, row, "7");
		drawCell(g, col, row, "1/4000");
		drawCell(g, col+14, row, "1/250");
		row++;
		drawCell(g, 0, row, "8");
		drawCell(g, col, row, "1/8000");
		drawCell(g, col+14, row, "1/125");
		row++;
		drawCell(g, 0, row, "9");
		drawCell(g, col, row, "1/16,000");
		drawCell(g, col+14, row, "pulse width control");
		// Right table restarts at row 0, with its digit column four cells left of the text column,
		// at 44.
		col=48; row=0;
		drawCell(g, col, row, "MODE CONTROL SWITCH");
		row++;
		drawCell(g, col-4, row, "#");
		drawCell(g, col, row, "Controls");
		row++;
		drawCell(g, col-4, row, "------------------------");
		row++;
		drawCell(g, col-4, row, "0");
		drawCell(g, col, row, "Auto W/B Reset");
		row++;
		drawCell(g, col-4, row, "1");
		drawCell(g, col, row, "Manual Blue Adj.");
		row++;
		drawCell(g, col-4, row, "2");
		drawCell(g, col, row, "Manual Red Adj.");
		row++;
		drawCell(g, col-4, row, "3");
		drawCell(g, col, row, "LUT Gain Adj.");
		row++;
		drawCell(g, col-4, row, "4");
		drawCell(g, col, row, "Matrix Adj.");
		row++;
		drawCell(g, col-4, row, "5");
		drawCell(g, col, row, "Sharpness On/Off");
		row++;
		drawCell(g, col-4, row, "6");
		drawCell(g, col, row, "Shutter Int./Ext.");
		row++;
		drawCell(g, col-4, row, "7");
		drawCell(g, col, row, "Sync Interlace/Prog.");
		row++;
		drawCell(g, col-4, row, "8");
		drawCell(g, col, row, "Gamma 0.45/1.0");
		row++;
		drawCell(g, col-4, row, "9");
		drawCell(g, col, row, "EEPROM Set");
		row++;
		drawCell(g, col-4, row, "A-F");
		drawCell(g, col, row, "User Pages");
	}
}
