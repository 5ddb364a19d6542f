/*
 * Renders a static switch-setting table for the camera as monospaced text, laid out on a character
 * grid. The constructor derives the cell size from the fixed font, and paint draws three labelled
 * tables through a helper that turns grid positions into pixels.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class HitachiKPF100Description extends MuiCanvas {

	/**
	 * Pixel width of one cell, taken from the width of "0".
	 */
	int dx;
	/**
	 * Pixel height of one row, taken from the font's line height.
	 */
	int dy;
	int xpad=10, ypad=10;

	//-- HitachiKPF100Description -------------------------------------------

	public HitachiKPF100Description() {
		super();
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// 23 columns fits the widest row, such as "Shutter Off    1    OFF", and 27 rows covers
		// rows 0 to 26.
		setSize(xpad*2+dx*23, ypad*2+dy*27);
	}

	/**
	 * Row positions mark text baselines: with ypad=10, row 0 is drawn at y=10, so its ascent sits
	 * inside the top padding.
	 */
	private void drawRow(Graphics g, int col, int row, String text) {
		g.drawString(text, xpad+dx*col, ypad+dy*row);
	}

	//-- paint ---------------------------------------------------------------

	public void paint(Graphics g) {

		drawRow(g,0,0,"SHUTTER DATA");
		drawRow(g,0,1,"------------------");
		drawRow(g,0,2,"          A0 A1 A2");
		drawRow(g,0,3,"1/30      L  L  L");
		drawRow(g,0,4,"1/60      L  L  R");
		drawRow(g,0,5,"1/125     L  R  L");
		drawRow(g,0,6,"1/250     L  R  R");
		drawRow(g,0,7,"1/1000    R  L  L");
		drawRow(g,0,8,"1/2000    R  L  R");
		drawRow(g,0,9,"1/4000    R  R  L");
		drawRow(g,0,10,"1/10000   R  R  R");

		// Row 11 stays empty to separate the shutter table from the readout table.
		drawRow(g,0,12,"READOUT MODE");
		drawRow(g,0,13,"-----------------------");
		drawRow(g,0,14,"                     RM");
		drawRow(g,0,15,"1024 Lines 1/12 Sec  R");
		drawRow(g,0,16,"512 Lines 1/24 Sec   L");

		// Row 17 stays empty to separate the readout table from the operation table.
		drawRow(g,0,18,"OPERATION");
		drawRow(g,0,19,"-----------------------");
		drawRow(g,0,20,"              MODE  FD");
		drawRow(g,0,21,"Shutter Off    1    OFF");
		drawRow(g,0,22,"Shutter On     2    OFF");
		drawRow(g,0,23,"Not Used       3    OFF");
		drawRow(g,0,24,"One Trigger    1    ON");
		drawRow(g,0,25,"Two Trigger    2    ON");
		drawRow(g,0,26,"Not Used       3    ON");

	}
}
