/*
 * Draws a fixed reference sheet of the camera's two switch tables as text on a character grid:
 * shutter positions against shutter speeds, and mode positions against what the up/down switch
 * adjusts. The constructor measures the font once to size a cell, and paint places every string
 * through drawCell, so cell size and preferred size both follow the same font metrics.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PulnixTM6710Description
    extends MuiCanvas
{
    /**
     * Width of one grid column in pixels, taken from the width of "0"; columns only line up if
     * every glyph in the font has this width.
     */
    int dx;
    int dy;

    public PulnixTM6710Description()
    {
    FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
        dy = fm.getHeight();
        dx = fm.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // 95 columns by 17 rows plus padding on both sides; xpad and ypad already hold 10 here
        // because field initializers run before the constructor body, even though they are
        // declared below. With dx 7 and dy 15 this gives 685 by 275 pixels.
        setSize(95*dx + xpad*2, 17*dy + ypad*2);
    }

    int xpad = 10;
    int ypad = 10;

    private void drawCell(Graphics g, int col, int row, String msg)
    {
        // The y value is the text baseline, so row 0 text sits mostly above ypad, and row 17 lands
        // at ypad plus 17 rows, exactly ypad short of the bottom edge.
        g.drawString(msg, xpad + col*dx, ypad + row*dy);
    }

    public void paint(Graphics g)
    {
        // The left table spans columns 0 to 42: position digit at 0, manual-mode speed at 4,
        // async-reset value at 18.
        drawCell(g, 4,0, "SHUTTER CONTROL SWITCH");
        drawCell(g, 4,1, "Manual Mode");          drawCell(g,18,1,"Async Reset Mode");
        drawCell(g, 0,2, "-------------------------------------------");
        drawCell(g, 0,3, "0");              drawCell(g, 4,3,"no shutter");drawCell(g,18,3,"no shutter (1/120)");
        drawCell(g, 0,4, "1");              drawCell(g, 4,4,"1/250");     drawCell(g,18,4,"1/32,000 (1 h period)");
        drawCell(g, 0,5, "2");              drawCell(g, 4,5,"1/500");     drawCell(g,18,5,"1/16,000 (2 h period)");
        drawCell(g, 0,6, "3");              drawCell(g, 4,6,"1/1,000");   drawCell(g,18,6,"1/12,000 (3 h period)");
        drawCell(g, 0,7, "4");              drawCell(g, 4,7,"1/2,000");   drawCell(g,18,7,"1/8,000 (4 h period)");
        drawCell(g, 0,8, "5");              drawCell(g, 4,8,"1/4,000");   drawCell(g,18,8,"1/4,000 (8 h period)");
        drawCell(g, 0,9, "6");              drawCell(g, 4,9,"1/8,000");   drawCell(g,18,9,"1/2,000 (16 h period)");
        drawCell(g, 0,10,"7");              drawCell(g, 4,10,"1/12,000"); drawCell(g,18,10,"1/1,000 (32 h period)");
        drawCell(g, 0,11,"8");              drawCell(g, 4,11,"1/16,000"); drawCell(g,18,11,"1/500 (64 h period)");
        drawCell(g, 0,12,"9");              drawCell(g, 4,12,"1/32,000"); drawCell(g,18,12,"per pulse width");

        // The right table starts at column 44, clear of the left separator, with position at 44,
        // setting at 48 and switch effect at 68. It runs down to row 17, the last row the size
        // allows for.
        drawCell(g,48,0, "MODE CONTROL SWITCH");
        drawCell(g,44,1, "#"); drawCell(g,48,1,"Controls");drawCell(g,68,1,"(up/down switch)");
        drawCell(g,44,2, "-----------------------------------------------");
        drawCell(g,44,3, "0");              drawCell(g,48,3,"normal mode");
        drawCell(g,44,4, "1");              drawCell(g,48,4,"Gain ChA & ChB");         drawCell(g,68,4,"(inc/dec gain)");
        drawCell(g,44,5, "2");              drawCell(g,48,5,"Gain ChA vs ChB");        drawCell(g,68,5,"(inc/dec gain ratio)");
        drawCell(g,44,6, "3");              drawCell(g,48,6,"ChA Vref");               drawCell(g,68,6,"(inc/dec A/D reference)");
        drawCell(g,44,7, "4");              drawCell(g,48,7,"ChB Vref");               drawCell(g,68,7,"(inc/dec A/D reference)");
        drawCell(g,44,8, "5");              drawCell(g,48,8,"Gain selection");         drawCell(g,68,8,"(9 dB / 12 dB)");
        drawCell(g,44,9, "6");              drawCell(g,48,9,"Gain selection");         drawCell(g,68,9,"(18 dB / 22 dB)");
        drawCell(g,44,10,"7");              drawCell(g,48,10,"Clock selection");       drawCell(g,68,10,"(120 Hz / 60 Hz)");
        drawCell(g,44,11,"8");              drawCell(g,48,11,"Aync/Manual shutter");   drawCell(g,68,11,"(manual / async");
        drawCell(g,44,12,"9");              drawCell(g,48,12,"Factory set recall");    drawCell(g,68,12,"(load / load)");
        drawCell(g,44,13,"A");              drawCell(g,48,13,"Power up");              drawCell(g,68,13,"(save / recall)");
        drawCell(g,44,14,"B-C");            drawCell(g,48,14,"User pages");            drawCell(g,68,14,"(save / recall)");
        drawCell(g,44,15,"D");              drawCell(g,48,15,"Direct shutter");        drawCell(g,68,15,"(inc/dec manual shutter speed)");
        drawCell(g,44,16,"E");              drawCell(g,48,16,"Partial scan");          drawCell(g,68,16,"(100 lines / normal)");
        drawCell(g,44,17,"F");              drawCell(g,48,17,"Partial scan");          drawCell(g,68,17,"(normal / 200 lines)");
    }
}
