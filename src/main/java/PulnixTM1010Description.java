/*
 * Draws a fixed-text reference card with two tables side by side. One lists the ten shutter
 * positions with their manual and async meanings. The other lists the sixteen mode switch
 * positions with what the up/down switch controls in each. The constructor measures the fixed font
 * to define a character cell and sizes the canvas, and paint places each string on that grid
 * through drawCell.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/** Description card for Pulnix TM1010 switch panel. */
/* package protected */ class PulnixTM1010Description extends MuiCanvas
{
    int dx;
    int dy;

    int xpad = 10;
    int ypad = 10;

    public PulnixTM1010Description ()
    {
	FontMetrics fm = this.getFontMetrics (MuiStyle.fixedFont());
	dy = fm.getHeight ();
	// dx is the width of one digit and dy the line height, so grid coordinates count monospaced
	// characters and lines.
	dx = fm.stringWidth ("0");

	this.setFont (MuiStyle.fixedFont());
	// The 88 columns hold the shutter table plus the mode table, which starts at column 44. The 15
	// rows cover rows 0 through 14 used by the mode table, with 10 pixels of padding on each side.
	this.setSize (88*dx + xpad*2, 15*dy + ypad*2);
    }

    private void drawCell (Graphics g, int i, int j, String s)
    {
	// Example: column 18, row 5 draws at x = 10 + 18*dx, and y = 10 + 5*dy is the text baseline.
	g.drawString (s, xpad+i*dx, ypad+j*dy);
    }

    public void paint (Graphics g)
    {
	drawCell (g, 4, 0,  "SHUTTER CONTROL SWITCH");
	drawCell (g, 4, 1,  "Manual mode");
	drawCell (g, 18, 1, "Async mode");
	drawCell (g, 0, 2,  "---------------------------------------");
	drawCell (g, 0, 3,  "0");
	drawCell (g, 4, 3,  "no shutter");
	drawCell (g, 18, 3, "no shutter");
	drawCell (g, 0, 4,  "1");
	drawCell (g, 4, 4,  "1/60");
	drawCell (g, 18, 4, "1/16,000 (1 h period)");
	drawCell (g, 0, 5,  "2");
	drawCell (g, 4, 5,  "1/125");
	drawCell (g, 18, 5, "1/8000 (2 h period)");
	drawCell (g, 0, 6,  "3");
	drawCell (g, 4, 6,  "1/250");
	drawCell (g, 18, 6, "1/4000 (4 h period)");
	drawCell (g, 0, 7,  "4");
	drawCell (g, 4, 7,  "1/500");
	drawCell (g, 18, 7, "1/2000 (8 h period)");
	drawCell (g, 0, 8,  "5");
	drawCell (g, 4, 8,  "1/1000");
	drawCell (g, 18, 8, "1/1000 (16 h period)");
	drawCell (g, 0, 9,  "6");
	drawCell (g, 4, 9,  "1/2000");
	drawCell (g, 18, 9, "1/500 (32 h period)");
	drawCell (g, 0, 10,  "7");
	drawCell (g, 4, 10,  "1/4000");
	drawCell (g, 18, 10, "1/250 (64 h period)");
	drawCell (g, 0, 11,  "8");
	drawCell (g, 4, 11,  "1/8000");
	drawCell (g, 18, 11, "1/125 (128 h period)");
	drawCell (g, 0, 12,  "9");
	drawCell (g, 4, 12,  "1/16,000");
	drawCell (g, 18, 12, "per pulse width");

        // mode control switch table

        drawCell (g, 48, 0,  "MODE CONTROL SWITCH");
        // The mode table sits to the right of the shutter table. Position numbers go at column 44,
        // control names at 48 and the up/down meaning at 68.
        drawCell (g, 44, 1,  "#");
        drawCell (g, 48, 1,  "Controls");
        drawCell (g, 68, 1,  "(up/down switch)");
        drawCell (g, 44, 2,  "--------------------------------------------");
        drawCell (g, 44, 3,  "0");
        drawCell (g, 48, 3,  "normal mode");
        drawCell (g, 44, 4,  "1");
        drawCell (g, 48, 4,  "MGC gain control");
        drawCell (g, 68, 4,  "(up / down)");
        drawCell (g, 44, 5,  "2");
        drawCell (g, 48, 5,  "shutter mode");
        drawCell (g, 68, 5,  "(manual / async)");
        drawCell (g, 44, 6,  "3");
        drawCell (g, 48, 6,  "gain selection");
        drawCell (g, 68, 6,  "(6 / 9 dB)");
        drawCell (g, 44, 7,  "4");
        drawCell (g, 48, 7,  "gain selection");
        drawCell (g, 68, 7,  "(12 / 16 dB)");
        drawCell (g, 44, 8,  "5");
        drawCell (g, 48, 8,  "clock selection");
        drawCell (g, 68, 8,  "(up / down)");
        drawCell (g, 44, 9,  "6");
        drawCell (g, 48, 9,  "A/D Vref low");
        drawCell (g, 68, 9,  "(up / down)");
        drawCell (g, 44, 10,  "7");
        drawCell (g, 48, 10,  "A/D Vref high");
        drawCell (g, 68, 10,  "(up / down)");
        drawCell (g, 44, 11,  "8");
        drawCell (g, 48, 11,  "freeze (ENINT)");
        drawCell (g, 68, 11,  "(real time / freeze)");
        drawCell (g, 44, 12,  "9");
        drawCell (g, 48, 12,  "factory set recall");
        drawCell (g, 68, 12,  "(load / load)");
        drawCell (g, 44, 13,  "A");
        drawCell (g, 48, 13,  "power up page");
        drawCell (g, 68, 13,  "(save / recall)");
        // This last row covers positions B through F together.
        drawCell (g, 44, 14,  "B-F");
        drawCell (g, 48, 14,  "user pages");
        drawCell (g, 68, 14,  "(save / recall)");
    }
}
