/*
 * Draws a fixed text reference sheet for the camera's switch settings on a canvas. It lists which
 * A0–A2 positions give each shutter speed, which RM position gives each readout mode, and which
 * MODE and FD combination gives each operation. The constructor measures the fixed font once to
 * get a character cell size, and sizes the canvas in those cells. paint then places every row
 * through drawRow on that grid.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

//---------------------------------------------------------------------------
// HitachiKPF100ADescription
//---------------------------------------------------------------------------

class HitachiKPF100ADescription extends MuiCanvas {

	/**
	 * Width in pixels of one character cell, taken from the width of "0"; the grid only lines up
	 * if the fixed font is monospaced.
	 */
	int dx;
	/**
	 * Height in pixels of one text row, so rows never overlap.
	 */
	int dy;
	int xpad=10, ypad=10;

	//-- HitachiKPF100ADescription -------------------------------------------

	public HitachiKPF100ADescription() {
		super();
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		// Painting relies on the component font being the fixed font, because paint never sets a
		// font itself.
		setFont(MuiStyle.fixedFont());
		// Canvas is 29 character columns by 29 text rows, plus xpad and ypad on every side.
		setSize(xpad*2+dx*29, ypad*2+dy*29);
	}

	/**
	 * Converts a cell position to pixels; y is the text baseline, so with dy=15 row 3 lands at
	 * y=10+45=55.
	 */
	private void drawRow(Graphics g, int col, int row, String text) {
		g.drawString(text, xpad+dx*col, ypad+dy*row);
	}

	//-- paint ---------------------------------------------------------------

	public void paint(Graphics g) {

		// Rows 11 and 17 are left blank as gaps between the three tables; the last row used, 26,
		// fits inside the 29 rows allotted.
		drawRow(g,0,0,"SHUTTER DATA");
		drawRow(g,0,1,"------------------");
		drawRow(g,0,2,"          A0 A1 A2");
		drawRow(g,0,3,"1/30      L  L  L");
		drawRow(g,0,4,"1/125     L  L  R");
		drawRow(g,0,5,"1/250     L  R  L");
		drawRow(g,0,6,"1/1000    L  R  R");
		drawRow(g,0,7,"1/2000    R  L  L");
		drawRow(g,0,8,"1/4000    R  L  R");
		drawRow(g,0,9,"1/10000   R  R  L");
		drawRow(g,0,10,"1/50000   R  R  R");

		drawRow(g,0,12,"READOUT MODE");
		drawRow(g,0,13,"-----------------------");
		drawRow(g,0,14,"                     RM");
		drawRow(g,0,15,"1030 Lines 1/12 Sec  R");
		drawRow(g,0,16,"515 Lines 1/24 Sec   L");

		drawRow(g,0,18,"OPERATION");
		drawRow(g,0,19,"-----------------------------");
		drawRow(g,0,20,"                    MODE  FD");
		drawRow(g,0,21,"Shutter Off          1    OFF");
		drawRow(g,0,22,"Electtronic Shutter  2    OFF");
		drawRow(g,0,23,"Shutter Off          3    OFF");
		drawRow(g,0,24,"Fixed Shutter        1    ON");
		drawRow(g,0,25,"Two Trigger          2    ON");
		drawRow(g,0,26,"One Trigger          3    ON");

	}

}
