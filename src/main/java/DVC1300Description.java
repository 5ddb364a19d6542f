/*
 * Draws a fixed-width text reference table on a canvas. Each line of text sits on a character
 * grid. The constructor measures the fixed font once to get one cell's width and height, then
 * sizes the canvas from 75 columns and 19 rows plus padding on each side. paint turns each
 * (column, row) cell into pixels through drawCell, using those measurements.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
    A text description of the DVC1300 camera control settings.
*/

class DVC1300Description extends MuiCanvas {
    /**
     * The width of "0" serves as the width of every column, which only lines up because the font
     * is fixed-width.
     */
    int dx; /* Character width and height in pixels. */
    int dy;

    int xpad = 10; /* Padding between edges. */
    int ypad = 10;

    public DVC1300Description () {
        FontMetrics metrics = this.getFontMetrics(MuiStyle.fixedFont());
        this.dy = metrics.getHeight();
        this.dx = metrics.stringWidth("0");

        this.setFont(MuiStyle.fixedFont());
        // Worked example: with dx = 7 and dy = 14 the canvas is 75*7 + 20 = 545 pixels wide and
        // 19*14 + 20 = 286 pixels high.
        this.setSize ( 75 * dx + xpad*2, 19 * dy + ypad*2);
    }

    private void drawCell (Graphics g, int x, int y, String s) {
        // The y value is the text baseline for drawString, so cell (1, 2) is drawn at x = xpad +
        // dx and baseline y = ypad + 2*dy.
        g.drawString(s, xpad + x*dx, ypad + y*dy);
    }

    /**
     * Keeps no state, so every repaint draws the whole table again from fixed strings.
     */
    public void paint (Graphics g) {
        drawCell(g, 1, 0, "MODE CONTROL TABLE");
        drawCell(g, 1, 1, "---------------------------------------------------------------------------");
        drawCell(g, 1, 2, "MC 2-1-0    Description                                     DB 8 thru 1");
        drawCell(g, 1, 3, "---------------------------------------------------------------------------");
        drawCell(g, 1, 4, "   0 0 0    (0) Normal mode w. reset                        not used");
        drawCell(g, 1, 5, "   0 0 1    (1) High speed shutter w/out discharge          lower range");
        drawCell(g, 1, 6, "   0 1 0    (2) High speed shutter w/out discharge          higher range");
        drawCell(g, 1, 7, "   0 1 1    (3) High speed shutter w. discharge             lower range");
        drawCell(g, 1, 8, "   1 0 0    (4) High speed shutter w. discharge             higher range");
        drawCell(g, 1, 9, "   1 0 1    (5) 'N' frame integration (low speed shutter)   0 to 120 frames");
        drawCell(g,1,10, "   1 1 0    (6) Pulse driven exposure                       not used");
        drawCell(g,1,11, "   1 1 1    (7) Normal mode w/out reset                     not used"); 
        drawCell(g,1,12, "---------------------------------------------------------------------------");
        // An empty string draws nothing and only leaves row 13 blank as a gap between the two
        // tables.
        drawCell(g,1,13, "");
        drawCell(g,1,14, "EXT 1       Description");
        drawCell(g,1,15, "--------------------------------");
        drawCell(g,1,16, "    0       24 fps (n/a for RGB)");
        drawCell(g,1,17, "    1       12 fps");
        drawCell(g,1,18, "");
        drawCell(g,1,19, "Set switches to 1 to enable remote or RS-232 control");
    }
        
}
