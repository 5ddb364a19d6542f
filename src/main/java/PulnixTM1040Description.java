/*
 * Draws a fixed-width text reference card for the camera: a shutter switch table showing each
 * position's setting in two modes, and beside it a mode switch table. The constructor measures the
 * fixed font once and sizes the canvas to a 71-column by 15-row character grid. paint then places
 * every string by grid cell through drawCellText, so the layout depends only on the dx and dy set
 * in the constructor.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Describes settings for Pulnix 1040 camera.
 */
class PulnixTM1040Description extends MuiCanvas {
    /**
     * Width of one character cell (the width of "0") and height of one text row, both in pixels
     * and taken from the fixed font.
     */
    int dx,dy;
    int xpad=10,ypad=10;

    public PulnixTM1040Description() {
        FontMetrics fm=getFontMetrics(MuiStyle.fixedFont());
        dy=fm.getHeight();
        dx=fm.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // 71 columns fit the widest text: the mode table's description column starts at 48, and
        // "offset adjustment (A&B)" is 23 characters, so 48+23=71. The 15 rows cover rows 0
        // through 14, the last being "B-F".
        setSize(71*dx+xpad*2, 15*dy+ypad*2);
    }

    /**
     * Converts a grid cell to pixels and gives y as the text baseline of row cy. For example, with
     * dx=7 and cx=18, x=10+18*7=136.
     */
    private void drawCellText(Graphics g, int cx, int cy, String value) {
        g.drawString(value,xpad+cx*dx,ypad+cy*dy);
    }

    /**
     * Both tables are drawn on every repaint. Because their column ranges (0 to 38 and 44 to 70)
     * do not overlap, they sit side by side.
     */
    public void paint(Graphics g) {
       int cy=0;

       drawCellText(g,4,cy,    "SHUTTER CONTROL SWITCH");
       drawCellText(g,4,cy+1,  "Manual mode");
       drawCellText(g,18,cy+1, "Async mode");
       drawCellText(g,0,cy+2,  "---------------------------------------");
       drawCellText(g,0,cy+3,  "0");
       drawCellText(g,4,cy+3,  "no shutter");
       drawCellText(g,18,cy+3, "no shutter");
       drawCellText(g,0,cy+4,  "1");
       drawCellText(g,4,cy+4,  "1/60");
       drawCellText(g,18,cy+4, "1/16,000 (1 h period)");
       drawCellText(g,0,cy+5,  "2");
       drawCellText(g,4,cy+5,  "1/125");
       drawCellText(g,18,cy+5, "1/8000 (2 h period)");
       drawCellText(g,0,cy+6,  "3");
       drawCellText(g,4,cy+6,  "1/250");
       drawCellText(g,18,cy+6,  "1/4000 (4 h period)");
       drawCellText(g,0,cy+7,  "4");
       drawCellText(g,4,cy+7,  "1/500");
       drawCellText(g,18,cy+7,  "1/2000 (8 h period)");
       drawCellText(g,0,cy+8,  "5");
       drawCellText(g,4,cy+8,  "1/1000");
       drawCellText(g,18,cy+8,  "1/1000 (16 h period)");
       drawCellText(g,0,cy+9,  "6");
       drawCellText(g,4,cy+9,  "1/2000");
       drawCellText(g,18,cy+9,  "1/500 (32 h period)");
       drawCellText(g,0,cy+10,  "7");
       drawCellText(g,4,cy+10,  "1/4000");
       drawCellText(g,18,cy+10,  "1/250 (64 h period)");
       drawCellText(g,0,cy+11,  "8");
       drawCellText(g,4,cy+11,  "1/8000");
       drawCellText(g,18,cy+11,  "1/125 (128 h period)");
       drawCellText(g,0,cy+12,  "9");
       drawCellText(g,4,cy+12,  "1/16,000");
       drawCellText(g,18,cy+12,  "per pulse width");



       // cy is reset so the mode table starts on the same top row as the shutter table.
       cy=0;
       drawCellText(g,48,cy,    "MODE CONTROL SWITCH");
 
       drawCellText(g,44,cy+1,  "#");
       drawCellText(g,48,cy+1,  "Controls");
       drawCellText(g,44,cy+2,  "--------------------------");
   
       drawCellText(g,44,cy+3,   "0");
       drawCellText(g,48,cy+3,   "normal mode");
       drawCellText(g,44,cy+4,   "1");
       drawCellText(g,48,cy+4,   "MGC gain control");
       drawCellText(g,44,cy+5,   "2");
       drawCellText(g,48,cy+5,   "async/manual shutter"); 
       drawCellText(g,44,cy+6,   "3");
       drawCellText(g,48,cy+6,   "gain selection"); 
       drawCellText(g,44,cy+7,   "4");
       drawCellText(g,48,cy+7,   "gain selection"); 
       drawCellText(g,44,cy+8,   "5");
       drawCellText(g,48,cy+8,   "offset adjustment (A&B)"); 
       drawCellText(g,44,cy+9,   "6");
       drawCellText(g,48,cy+9,   "offset (B)"); 
       drawCellText(g,44,cy+10,   "7");
       drawCellText(g,48,cy+10,   "EE/normal shutter"); 
       drawCellText(g,44,cy+11,   "8");
       drawCellText(g,48,cy+11,   "freeze (ENINT) enable"); 
       drawCellText(g,44,cy+12,   "9");
       drawCellText(g,48,cy+12,   "factory default recall"); 
       drawCellText(g,44,cy+13,   "A");
       drawCellText(g,48,cy+13,   "power up default page"); 
       drawCellText(g,44,cy+14,   "B-F");
       drawCellText(g,48,cy+14,   "user pages"); 




    }
}
