/*
 * Draws a switch reference table for a camera as monospaced text on a character grid, with rows
 * that depend on whether the model string names a 3920. The constructor checks the model once and
 * sets exactly one of the two flags. That flag then picks both the canvas height and the rows
 * paint draws. The shutter mode and shutter speed tables are drawn for both models.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class TeliCS3910Description extends MuiCanvas {

    int dx, dy;
    int xpad = 10;
    int ypad = 10;
    boolean isCS3910;
    boolean isCS3920;
    
    
    public TeliCS3910Description(String aCamModel) {
	super();
	// Any model string without "3920" in it is treated as a 3910.
	if (aCamModel.indexOf("3920") >= 0) {
            isCS3920 = true;
	} else {
            isCS3910 = true;
	}
        
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());

	if (isCS3920) {
	    // 21 columns fit the longest line of 21 dashes. The 3910 table draws rows 0 to 24 and the
	    // 3920 table rows 0 to 30, so each height reaches the last baseline and descenders fall
	    // into the bottom padding.
	    setSize(21 * dx + xpad * 2, 30 * dy + ypad * 2);
	} else {
	    setSize(21 * dx + xpad * 2, 24 * dy + ypad * 2);
	}

    }

    private void drawCell(Graphics g, int x, int y, String value) {
	g.drawString(value, xpad + x * dx, ypad + y * dy);
    }

    public void paint(Graphics g) {
	int ydx = 0;
	drawCell(g, 0, ydx++,"Switch   Read-Out");
	drawCell(g, 0, ydx++,"1        Mode");
	drawCell(g, 0, ydx++,"-----------------");
	if (isCS3910) {
	    drawCell(g, 0, ydx++,"L        24 Hz");
	    drawCell(g, 0, ydx++,"R        12 Hz");
	}
	if (isCS3920) {
	    drawCell(g, 0, ydx++,"L        7.5 Hz");
	    drawCell(g, 0, ydx++,"R        30.0 Hz");
	}
	ydx++;
	drawCell(g, 0, ydx++,"Switch   Shutter");
	drawCell(g, 0, ydx++,"2-3      Mode ");
	drawCell(g, 0, ydx++,"------------------");
	drawCell(g, 0, ydx++,"L L      Off");
	drawCell(g, 0, ydx++,"R L      Normal");
	drawCell(g, 0, ydx++,"L R      RTS Pulse");
	drawCell(g, 0, ydx++,"R R      RTS Fix");
	ydx++;
	drawCell(g, 0, ydx++,"Switch   Shutter");
	drawCell(g, 0, ydx++,"4-5-6    Speed");
	drawCell(g, 0, ydx++,"---------------------");
	drawCell(g, 0, ydx++,"L L L    1/30 sec.");
	drawCell(g, 0, ydx++,"R L L    1/60 sec.");
	drawCell(g, 0, ydx++,"L R L    1/125 sec.");
	drawCell(g, 0, ydx++,"R R L    1/250 sec.");
	drawCell(g, 0, ydx++,"L L R    1/1000 sec.");
	drawCell(g, 0, ydx++,"R L R    1/2000 sec.");
	drawCell(g, 0, ydx++,"L R R    1/4000 sec.");
	drawCell(g, 0, ydx++,"R R R    1/10000 sec.");
	// This blank row is counted even for the 3910, which draws nothing after it.
	ydx++;
	if (isCS3920) {
	    drawCell(g, 0, ydx++,"Switch   Output");
	    drawCell(g, 0, ydx++,"7        Mode");
	    drawCell(g, 0, ydx++,"-----------------");
	    drawCell(g, 0, ydx++,"L        Field");
	    drawCell(g, 0, ydx++,"R        Frame");
	}
	
    }

}
