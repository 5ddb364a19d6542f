/*
 * Paints a static reference card for the KP-F120's two mode digits. MODE 1 selects one of sixteen
 * operating modes, 0 to F. MODE 2 is read against the group that MODE 1 falls in: gain for modes 0
 * to 7 and F, shutter speed for 8 to A, and partial scan height for B to E. For example, MODE 1 =
 * 9 (fixed shutter) with MODE 2 = 3 means 1/1000 sec. Text sits on a character grid in the fixed
 * font.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class HitachiKPF120Description extends MuiCanvas {
	int dx,dy;
	int xpad=10,ypad=10;

	public HitachiKPF120Description () {
		FontMetrics fm=getFontMetrics(MuiStyle.fixedFont());
		dy=fm.getHeight();
		// Column pitch is one digit's width, so the column headers line up only if every character
		// has that width.
		dx=fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// Sizes the canvas to 64 columns by 40 rows plus padding. Row 19 is left blank, and the
		// header on row 20 and the rule on row 22 are each exactly 64 characters.
		setSize(64*dx+xpad*2,40*dy+ypad*2);
	}
	/**
	 * Turns a column and row into a pixel position, with y as the text baseline: x = xpad +
	 * col*dx, y = ypad + row*dy.
	 */
	private void drawCell(Graphics g,int x,int y,String s) {	g.drawString(s,xpad+x*dx,ypad+y*dy); }
	public void paint(Graphics g) {
		drawCell(g, 0,0, "OPERATION");
		drawCell(g, 0,1, "----------------------------------------------------");
		drawCell(g, 0,2, "MODE 1    OPERATING MODE");
		drawCell(g, 0,3, "0         Normal Mode");
		drawCell(g, 0,4, "1         One Trigger Mode");
		drawCell(g, 0,5, "2         Two Trigger Mode");
		drawCell(g, 0,6, "3         4X Accelerated Mode");
		drawCell(g, 0,7, "4         4X Accel., One Trigger Mode");
		drawCell(g, 0,8, "5         Smear Reduction Mode");
		drawCell(g, 0,9, "6         Smear Reduct., Two Trigger Mode");
		drawCell(g, 0,10,"7         Smear Reduct., 4X Accel., One Trigger Mode");
		drawCell(g, 0,11,"8         Normal Shutter Mode");
		drawCell(g, 0,12,"9         Fixed Shutter Mode");
		drawCell(g, 0,13,"A         Smear Reduction, Fixed Shutter Mode");
		drawCell(g, 0,14,"B         Partial Scan (Center), Normal Mode");
		drawCell(g, 0,15,"C         Partial Scan (Upper), Normal Mode");
		drawCell(g, 0,16,"D         Partial Scan (Center), One Trigger Mode");
		drawCell(g, 0,17,"E         Partial Scan (Upper), One Trigger Mode");
		drawCell(g, 0,18,"F         2X Accelerated Mode");
		drawCell(g, 0,20,"          GAIN MODES        SHUTTER MODES     PARTIAL SCAN MODES");
		drawCell(g, 0,21,"          (MODE 1: 0-7,F)   (MODE 1: 8-A)     (MODE 1: B-E)");
		drawCell(g, 0,22,"----------------------------------------------------------------");
		drawCell(g, 0,23,"MODE 2    GAIN SETTING      SHUTTER SPEED     HEIGHT SETTING");
		drawCell(g, 0,24,"0          0 dB             1/   30 sec        16 lines");
		drawCell(g, 0,25,"1          1 dB             1/  125 sec        32 lines");
		drawCell(g, 0,26,"2          2 dB             1/  250 sec        64 lines");
		drawCell(g, 0,27,"3          3 dB             1/ 1000 sec       128 lines");
		// The height column tops out at 512 lines from value 5 onward, and the shutter column at
		// 1/50000 sec from value 6 onward.
		drawCell(g, 0,28,"4          4 dB             1/ 2000 sec       256 lines");
		drawCell(g, 0,29,"5          5 dB             1/10000 sec       512 lines");
		drawCell(g, 0,30,"6          6 dB             1/50000 sec       512 lines");
		drawCell(g, 0,31,"7          7 dB             1/50000 sec       512 lines");
		drawCell(g, 0,32,"8          8 dB             1/50000 sec       512 lines");
		drawCell(g, 0,33,"9          9 dB             1/50000 sec       512 lines");
		drawCell(g, 0,34,"A         10 dB             1/50000 sec       512 lines");
		drawCell(g, 0,35,"B         11 dB             1/50000 sec       512 lines");
		drawCell(g, 0,36,"C         12 dB             1/50000 sec       512 lines");
		drawCell(g, 0,37,"D         13 dB             1/50000 sec       512 lines");
		drawCell(g, 0,38,"E         14 dB             1/50000 sec       512 lines");
		drawCell(g, 0,39,"F         15 dB             1/50000 sec       512 lines");
	}
}
