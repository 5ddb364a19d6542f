/*
 * Draws a fixed text reference of the camera's shutter switch positions and switch functions on a
 * canvas. The constructor measures the fixed font once to get a character cell of dx by dy pixels,
 * and sizes the canvas to 40 by 34 cells plus padding. paint then places each text row through ds,
 * which turns a column and row into pixel coordinates.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class TakenakaFC1500Description extends MuiCanvas {

	/**
	 * xpad and ypad are pixel margins; dx is the width of a 0 and dy the line height of the fixed
	 * font, both set in the constructor.
	 */
	int xpad = 10, ypad = 10, dx, dy;

	public TakenakaFC1500Description() {
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		setSize(40 * dx + xpad * 2, 34 * dy + ypad * 2);
	}

	private void ds(Graphics g, int x, int y, String s) {
		// Cell coordinates scale by the font metrics, so column 0, row 3 lands at (xpad, ypad + 3
		// × dy).
		g.drawString(s, xpad + x * dx, ypad + y * dy);
	}

	public void paint(Graphics g) {
		ds(g, 0, 0, "SHUTTER CONTROL SWITCH");
		ds(g, 0, 1, "------------------------------------");
		ds(g, 0, 2, "0    1/15 sec    (no shutter)");
		ds(g, 0, 3, "1    1/12000 sec (1H)");
		ds(g, 0, 4, "2    1/5000 sec  (3H)");
		ds(g, 0, 5, "3    1/2000 sec  (8H)");
		ds(g, 0, 6, "4    1/1000 sec  (16H)");
		ds(g, 0, 7, "5    1/500 sec   (32H)");
		ds(g, 0, 8, "6    1/250 sec   (64H)");
		ds(g, 0, 9, "7    1/125 sec   (128H)");
		ds(g, 0, 10, "8    1/60 sec    (266H)");
		ds(g, 0, 11, "9    1/30 sec    (532H - continuous)");
		ds(g, 0, 12, "");
		ds(g, 0, 13, "");
		ds(g, 0, 14, "SHUTTER   UP/DN");
		ds(g, 0, 15, "SWITCH    SWITCH");
		ds(g, 0, 16, "---------------------------------------");
		ds(g, 0, 17, "A         Up=Continuous Shutter");
		ds(g, 0, 18, "A         Dn=Random Shutter");
		ds(g, 0, 19, "B         Up=Increase Gain");
		ds(g, 0, 20, "B         Dn=Decrease Gain");
		ds(g, 0, 21, "C         Up=Increase Offset");
		ds(g, 0, 22, "C         Dn=Decrease Offset");
		ds(g, 0, 23, "D         Up=Save Program Page D");
		ds(g, 0, 24, "D         Dn=Load Program Page D");
		ds(g, 0, 25, "E         Up=Save Program Page E");
		ds(g, 0, 26, "E         Dn=Load Program Page E");
		ds(g, 0, 27, "F         Up=Save Program Page F");
		ds(g, 0, 28, "F         Dn=Load Program Page F");
		ds(g, 0, 29, "");
		ds(g, 0, 30, "6         Up=Normal Scan");
		ds(g, 0, 31, "6         Dn=1/4 Decimation Scan");
		ds(g, 0, 32, "7         Up=Normal Scan");
		ds(g, 0, 33, "7         Dn=1/2 Binning Scan");
		ds(g, 0, 34, "(access via 'A' & 'Dn' during power up)");
	}
}
