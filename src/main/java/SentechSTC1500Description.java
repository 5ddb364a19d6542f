/*
 * Draws a fixed-width text reference of the camera's DIP switch, gain switch and shutter switch
 * settings on a canvas. The constructor measures the fixed font once and sizes the canvas to 47
 * character columns by 35 lines plus padding. paint then places each line on that character grid
 * through print.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class SentechSTC1500Description extends MuiCanvas {
    /**
     * Character cell size: dx is the width of "0" and dy is the line height. print uses them as
     * grid spacing, which only lines up with a fixed-width font.
     */
    int dx, dy;
    int xpad = 10, ypad = 10;
    
    public SentechSTC1500Description() {
         super();
         FontMetrics ruler = getFontMetrics(MuiStyle.fixedFont());
         dy = ruler.getHeight();
         dx = ruler.stringWidth("0");
         // The canvas font must be the font measured above, otherwise the grid and the drawn text
         // don't match.
         setFont(MuiStyle.fixedFont());
         // The 35 rows match the 35 print calls in paint; adding a line needs this count raised,
         // or the last line is cut off.
         setSize(47*dx+2*xpad, 35*dy+2*ypad);
    }
       
    private void print(Graphics g, int ix, int iy, String mesg) {
        // drawString takes the baseline, so row iy has its baseline at ypad + iy*dy and most of
        // row 0 lies above ypad.
        g.drawString(mesg, xpad+ix*dx, ypad+iy*dy);
    }

    public void paint(Graphics g) {
        // jy advances after each call, so each line lands one row below the previous one, and an
        // empty string leaves a blank row.
        int jy=0; // line number
        print(g, 0, jy++, "DIP SWITCH");
        print(g, 0, jy++, "-----------------------------------------------");
        print(g, 0, jy++, "Sw.No.  On                  Off");
        print(g, 0, jy++, "-----------------------------------------------");
        print(g, 0, jy++, "1       Double Speed        Normal Speed       ");
        print(g, 0, jy++, "2       Trigger Mode        Normal Mode        ");
        print(g, 0, jy++, "3       Edge Pre-Select     Pulse Width Trigger");
        print(g, 0, jy++, "4       Positive Trigger    Negative Trigger   ");
        print(g, 0, jy++, "5       Non-Reset Mode      Reset Mode         ");
        print(g, 0, jy++, "6       Partial Scan        Normal Scan        ");
        print(g, 0, jy++, "7       1/4 Partial         1/2 Partial Scan   ");
        print(g, 0, jy++, "8       Draft Scan          Normal Scan        ");
        print(g, 0, jy++, "");
        print(g, 0, jy++, "GAIN SWITCH (SW1)");
        print(g, 0, jy++, "--------------------------------");
        print(g, 0, jy++, "Sw. Pos.    Mode");
        print(g, 0, jy++, "--------------------------------");
        print(g, 0, jy++, "1           Manual Gain 6-30 dB ");
        print(g, 0, jy++, "2           Fixed Gain  13 dB   ");
        print(g, 0, jy++, "3           AGC         6-30 dB ");
        print(g, 0, jy++, "");
        print(g, 0, jy++, "SHUTTER SPEED SWITCH (SW2)");
        print(g, 0, jy++, "----------------------------------------");
        print(g, 0, jy++, "Sw.Pos.     Normal Speed    Double Speed");
        print(g, 0, jy++, "----------------------------------------");
        print(g, 0, jy++, "0           1/7.5           1/15");
        print(g, 0, jy++, "1           1/15            1/30");
        print(g, 0, jy++, "2           1/30            1/60");
        print(g, 0, jy++, "3           1/60            1/120");
        print(g, 0, jy++, "4           1/100           1/200");
        print(g, 0, jy++, "5           1/250           1/500");
        print(g, 0, jy++, "6           1/500           1/1000");
        print(g, 0, jy++, "7           1/1000          1/2000");
        print(g, 0, jy++, "8           1/2000          1/4000");
        print(g, 0, jy++, "9           1/5000          1/10000");
    }
}
