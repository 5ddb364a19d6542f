/*
 * Paints a fixed reference table of the camera's shutter-switch and mode-switch positions onto a
 * canvas, laid out on a character grid measured from the fixed-width font. The constructor
 * measures one grid cell and sizes the canvas to hold 78 columns by 17 rows plus padding, and
 * paint places every label through drawCell, which turns a column and row into pixels. The shutter
 * table starts at column 0 and the mode table at column 34, side by side.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

////////////////////////////////////////////////////////////////////////
//
//  class PulnixTM1300Description
//
//      Description of the camera switches. 
//
////////////////////////////////////////////////////////////////////////

class PulnixTM1300Description extends MuiCanvas {
    /**
     * Pixel width and height of one grid cell, set once in the constructor before any painting
     * uses them.
     */
    int dx, dy;
    int xpad = 10, ypad = 10;

    public PulnixTM1300Description() {

        FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
        dy = fm.getHeight();
        // The width of "0" serves as the column width for every column, which holds for a
        // fixed-width font where all glyphs share one width.
        dx = fm.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // The 78 columns fit the widest row exactly, since "(normal / fast dump)" starts at column
        // 58 and is 20 characters long, and the 17 rows cover rows 0 to 16, the last mode entry.
        setSize(78 * dx + xpad * 2, 17 * dy + ypad * 2);

    }

    private void drawCell( Graphics g, int ix, int iy, String s ) {
        // drawString takes the baseline, so the text of row 0 rises above ypad into the padding;
        // with dx=8 and dy=15, cell (18,3) is drawn at x=154, y=55.
        g.drawString(s, ix*dx+xpad, iy*dy+ypad);
    }

    public void paint( Graphics g ) {

        // Pulnix shutter switch labels
        
        drawCell(g, 4, 0, "SHUTTER CONTROL SWITCH");
        drawCell(g, 0, 1, "#");
        drawCell(g, 4, 1, "Manual mode");
        drawCell(g, 18, 1, "Async mode");
        drawCell(g, 0, 2, "----------------------------");

        // Each shutter row gives the manual speed in column 4 and the async speed in column 18,
        // and the two columns run in opposite order, so position 1 is 1/50 manual but 1/39,000
        // async.
        drawCell(g, 0, 3, "0");
        drawCell(g, 4, 3, "no shutter");
        drawCell(g,18, 3, "no shutter");
        
        drawCell(g, 0, 4, "1");
        drawCell(g, 4, 4, "1/50");
        drawCell(g,18, 4, "1/39,000");

        drawCell(g, 0, 5, "2");
        drawCell(g, 4, 5, "1/100");
        drawCell(g,18, 5, "1/9,500");

        drawCell(g, 0, 6, "3");
        drawCell(g, 4, 6, "1/200");
        drawCell(g,18, 6, "1/5,500");

        drawCell(g, 0, 7, "4");
        drawCell(g, 4, 7, "1/400");
        drawCell(g,18, 7, "1/3,000");

        drawCell(g, 0, 8, "5");
        drawCell(g, 4, 8, "1/1,500");
        drawCell(g,18, 8, "1/1,500");

        drawCell(g, 0, 9, "6");
        drawCell(g, 4, 9, "1/3,000");
        drawCell(g,18, 9, "1/400");

        drawCell(g, 0, 10, "7");
        drawCell(g, 4, 10, "1/5,500");
        drawCell(g,18, 10, "1/200");

        drawCell(g, 0, 11, "8");
        drawCell(g, 4, 11, "1/9,500");
        drawCell(g,18, 11, "1/100");

        drawCell(g, 0, 12, "9");
        drawCell(g, 4, 12, "1/39,000");
        drawCell(g,18, 12, "1/50");

        
        // Pulnix mode switch labels
        
        drawCell(g, 38, 0, "MODE CONTROL SWITCH");
        // The mode table starts at column 34, and its separator of 44 dashes reaches column 78,
        // the right edge of the canvas.
        drawCell(g, 34, 1, "#");
        drawCell(g, 38, 1, "Controls");
        drawCell(g, 58, 1, "(up/down switch)");
        drawCell(g, 34, 2, "--------------------------------------------");

        drawCell(g, 34,  3, "0");
        drawCell(g, 38,  3, "normal mode");

        drawCell(g, 34, 4, "1");
        drawCell(g, 38, 4, "gain control");
        // Column 58 names the two choices that the up/down switch picks between in this mode.
        drawCell(g, 58, 4, "(up / down)");
        
        drawCell(g, 34, 5, "2");
        drawCell(g, 38, 5, "async/man shutter");
        drawCell(g, 58, 5, "(manual / async)");

        drawCell(g, 34, 6, "3");
        drawCell(g, 38, 6, "gain selection");
        drawCell(g, 58, 6, "(9 / 12 dB)");
        
        drawCell(g, 34, 7, "4");
        drawCell(g, 38, 7, "gain selection");
        drawCell(g, 58, 7, "(18 / 22 dB)");
        
        drawCell(g, 34, 8, "5");
        drawCell(g, 38, 8, "output selection");
        drawCell(g, 58, 8, "(direct / memory)");
        
        drawCell(g, 34, 9, "6");
        drawCell(g, 38, 9, "A/D top");
        drawCell(g, 58, 9, "(up / down)");
        
        drawCell(g, 34, 10, "7");
        drawCell(g, 38, 10, "A/D bottom");
        drawCell(g, 58, 10, "(up / down)");

        drawCell(g, 34, 11, "8");
        drawCell(g, 38, 11, "freeze (ENINT)");
        drawCell(g, 58, 11, "(real time / freeze)");

        drawCell(g, 34, 12, "9");
        drawCell(g, 38, 12, "factory set recall");
        drawCell(g, 58, 12, "(load / load)");

        drawCell(g, 34, 13, "A");
        drawCell(g, 38, 13, "power up page");
        drawCell(g, 58, 13, "(load / save)");

        drawCell(g, 34, 14, "B-D");
        drawCell(g, 38, 14, "user pages");
        drawCell(g, 58, 14, "(load / save)");
        
        drawCell(g, 34, 15, "E");
        drawCell(g, 38, 15, "direct shutter");
        drawCell(g, 58, 15, "(up / down)");
        
        drawCell(g, 34, 16, "F");
        drawCell(g, 38, 16, "fast dump");
        drawCell(g, 58, 16, "(normal / fast dump)");
        
    }
}
