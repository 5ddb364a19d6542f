/*
 * Paints a static reference card: a table that maps shutter speeds from 1/30 to 1/10000 to the L/R
 * positions of switches 0, 1 and 2, followed by the frame-on-demand trigger labels 1T, 2T and F.
 * All text sits on a character grid in the fixed font, and the constructor sizes the canvas to
 * that grid.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class HitachiKPF110Description extends MuiCanvas {
	int dx,dy;
	int xpad=10,ypad=10;

	public HitachiKPF110Description () {
		FontMetrics fm=getFontMetrics(MuiStyle.fixedFont());
		dy=fm.getHeight();
		// Column pitch is the width of one digit, so the grid lines up only if the font gives
		// every character that width.
		dx=fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// Sizes the canvas to 37 columns by 20 rows plus padding on both sides; the 37-character
		// FD note on row 15 fills the width exactly.
		setSize(37*dx+xpad*2,20*dy+ypad*2);
	}
	/**
	 * Maps a grid cell to pixels: with dx=8 and dy=15, cell (9,5) draws at x=10+72=82 with its
	 * baseline at y=10+75=85, because drawString places text by its baseline.
	 */
	private void drawCell(Graphics g,int x,int y,String s) {	g.drawString(s,xpad+x*dx,ypad+y*dy); }
	public void paint(Graphics g) {
		drawCell(g, 0, 0,"SHUTTER");
		drawCell(g, 0, 1,"-------------------");
		drawCell(g, 0, 2,"Speed");
		drawCell(g, 9, 2,"Switch #");
		drawCell(g, 0, 4,"-------------------");
		drawCell(g, 9, 3,"0");
		drawCell(g,11, 3,"1");
		drawCell(g,13, 3,"2");
		drawCell(g, 0, 5,"1/30");
		drawCell(g, 9, 5,"L");
		drawCell(g,11, 5,"L");
		drawCell(g,13, 5,"L");
		drawCell(g, 0, 6,"1/120");
		drawCell(g, 9, 6,"R");
		drawCell(g,11, 6,"L");
		drawCell(g,13, 6,"L");
		drawCell(g, 0, 7,"1/250");
		drawCell(g, 9, 7,"L");
		drawCell(g,11, 7,"R");
		drawCell(g,13, 7,"L");
		drawCell(g, 0, 8,"1/500");
		drawCell(g, 9, 8,"R");
		drawCell(g,11, 8,"R");
		drawCell(g,13, 8,"L");
		drawCell(g, 0, 9,"1/1000");
		drawCell(g, 9, 9,"L");
		drawCell(g,11, 9,"L");
		drawCell(g,13, 9,"R");
		drawCell(g, 0,10,"1/2000");
		drawCell(g, 9,10,"R");
		drawCell(g,11,10,"L");
		drawCell(g,13,10,"R");
		drawCell(g, 0,11,"1/5000");
		drawCell(g, 9,11,"L");
		drawCell(g,11,11,"R");
		drawCell(g,13,11,"R");
		drawCell(g, 0,12,"1/10000");
		drawCell(g, 9,12,"R");
		drawCell(g,11,12,"R");
		drawCell(g,13,12,"R");

		drawCell(g, 0,14,"FRAME ON DEMAND");
		drawCell(g, 0,15,"Effective when FD on/off switch is ON");
		drawCell(g, 0,16,"-------------------------------------");
		drawCell(g, 0,17,"One Trigger");
		drawCell(g,15,17,"1T");
		drawCell(g, 0,18,"Two Trigger");
		drawCell(g,15,18,"2T");
		drawCell(g, 0,19,"Fixed Shutter");
		drawCell(g,15,19,"F");
	}
}
