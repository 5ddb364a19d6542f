/*
 * Draws a fixed-text reference card for the shutter control switch, listing ten positions with
 * their manual-mode and async-mode meanings. The constructor measures the fixed font to get a
 * character cell and sizes the canvas. paint then places every string on that grid through
 * drawCell. For the TM9701 model, paint adds a note and four rows describing function modes below
 * the table.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/** Description card for Pulnix TM1000 switch panel. */
/* package protected */ class PulnixTM1000Description extends MuiCanvas
{
    int dx;
    int dy;
    
    int xpad = 10;
    int ypad = 10;
    
    String model;
    
    public PulnixTM1000Description (String model)
    {
        FontMetrics fm = this.getFontMetrics (MuiStyle.fixedFont());
        // dy is the line height and dx the width of one digit, so one grid cell is one monospaced
        // character.
        dy = fm.getHeight ();
        dx = fm.stringWidth ("0");
        
        this.setFont (MuiStyle.fixedFont());
        // The canvas is 41 cells wide to match the divider line. It is 13 rows tall, or 20 for
        // TM9701 to fit rows 13 through 19 drawn in paint, with 10 pixels of padding on each side.
        this.setSize (41*dx + xpad*2, (model.equals("TM9701") ? 20 : 13)*dy + ypad*2);
        
        this.model = model;
    }
    
    private void drawCell (Graphics g, int i, int j, String s)
    {
        // Column i and row j become pixel coordinates. For example, column 20, row 4 lands at x =
        // 10 + 20*dx, and y = 10 + 4*dy is the drawString baseline.
        g.drawString (s, xpad+i*dx, ypad+j*dy);
    }
    
    public void paint (Graphics g)
    {
        drawCell (g, 4, 0,  "SHUTTER CONTROL SWITCH");
        drawCell (g, 4, 1,  "Manual mode");
        drawCell (g, 20, 1, "Async mode");
        drawCell (g, 0, 2,  "-----------------------------------------");
        drawCell (g, 0, 3,  "0");
        drawCell (g, 4, 3,  "no shutter");
        drawCell (g, 20, 3, "no shutter");
        drawCell (g, 0, 4,  "1");
        drawCell (g, 4, 4,  "1/125");
        drawCell (g, 20, 4, "1/16,000 (1 h period)");
        drawCell (g, 0, 5,  "2");
        drawCell (g, 4, 5,  "1/250");
        drawCell (g, 20, 5, "1/8000 (2 h period)");
        drawCell (g, 0, 6,  "3");
        drawCell (g, 4, 6,  "1/500");
        drawCell (g, 20, 6, "1/4000 (4 h period)");
        drawCell (g, 0, 7,  "4");
        drawCell (g, 4, 7,  "1/1000");
        drawCell (g, 20, 7, "1/2000 (8 h period)");
        drawCell (g, 0, 8,  "5");
        drawCell (g, 4, 8,  "1/2000");
        drawCell (g, 20, 8, "1/1000 (16 h period)");
        drawCell (g, 0, 9,  "6");
        drawCell (g, 4, 9,  "1/4000");
        drawCell (g, 20, 9, "1/500 (32 h period)");
        drawCell (g, 0, 10,  "7");
        drawCell (g, 4, 10,  "1/8000");
        drawCell (g, 20, 10, "1/250 (64 h period)");
        drawCell (g, 0, 11,  "8");
        drawCell (g, 4, 11,  "1/16,000");
        drawCell (g, 20, 11, "1/125 (128 h period)");
        drawCell (g, 0, 12,  "9");
        drawCell (g, 4, 12,  "N/C");
        drawCell (g, 20, 12, "per pulse width");

        if (model.equals("TM9701")) {
            drawCell (g, 0, 13, "Note: The Shutter is");
            drawCell (g, 0, 14, "an internal switch!");
            
            drawCell (g, 0, 16, "Mode 0:    Normal mode");
            drawCell (g, 0, 17, "Mode 1-4:  Fast mode");
            drawCell (g, 0, 18, "Mode 5-8:  Slow mode");
            drawCell (g, 0, 19, "Mode 9:    Double pulse mode");
        }
    }
}
