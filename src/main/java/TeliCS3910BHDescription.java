/*
 * Draws a fixed reference table of switch positions and what each setting does, as monospaced text
 * on a character grid. The constructor measures the fixed font once to get a cell width and a line
 * height. It then sizes the canvas to a 50-column by 43-line grid plus padding. paint walks down
 * the grid with a row counter, drawing one text line per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class TeliCS3910BHDescription extends MuiCanvas {

    int dx, dy;
    int xpad = 10;
    int ypad = 10;

    public TeliCS3910BHDescription(String aCamModel) {
	super();
	// Determine the height and width of the characters
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	// Cell width comes from the digit zero; in a fixed-width font every character has that width.
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
	// 50 columns fit the longest line, a row of 50 dashes; 43 rows cover the 42 lines drawn, rows
	// 0 to 41, leaving room below the last baseline.
	setSize(50 * dx + xpad * 2, 43 * dy + ypad * 2);
    }

    private void drawCell(Graphics g, int x, int y, String value) {
	// drawString puts the baseline at the given y, so row 0's text rises into the top padding
	// instead of starting below it.
	g.drawString(value, xpad + x * dx, ypad + y * dy);
    }

    public void paint(Graphics g) {
	// Each drawn line advances ydx, and a bare increment leaves one blank row between tables; any
	// added line must also raise the 43 in the constructor.
	int ydx = 0;
	drawCell(g, 0, ydx++,"Switch 1 (external)");
	drawCell(g, 0, ydx++,"1");
	drawCell(g, 0, ydx++,"--------------");
	drawCell(g, 0, ydx++,"Off    AGC Off");
	drawCell(g, 0, ydx++,"On     AGC On");
	ydx++;
	drawCell(g, 0, ydx++,"Switch 1 (external)");
	drawCell(g, 0, ydx++,"5");
	drawCell(g, 0, ydx++,"-----------------------");
	drawCell(g, 0, ydx++,"Off    Partial Scan Off");
	drawCell(g, 0, ydx++,"On     Partial Scan On");
	ydx++;
	drawCell(g, 0, ydx++,"Switch 2 (internal)");
	drawCell(g, 0, ydx++,"1");
	drawCell(g, 0, ydx++,"---------------------");
	drawCell(g, 0, ydx++,"Off    Draft Mode Off");
	drawCell(g, 0, ydx++,"On     Draft Mode On");
	ydx++;
	drawCell(g, 0, ydx++,"Switch 1 (external)    Shutter");
	drawCell(g, 0, ydx++,"2-3                    Mode");
	drawCell(g, 0, ydx++,"--------------------------------------------------");
	drawCell(g, 0, ydx++,"Off Off                Shutter Off -");
	drawCell(g, 0, ydx++,"                       1/15 sec.");
	drawCell(g, 0, ydx++,"Off On                 Random Trigger Shutter - ");
	drawCell(g, 0, ydx++,"                       Multiple shutter pulse mode");
	drawCell(g, 0, ydx++,"On  Off                Normal Shutter - ");
	drawCell(g, 0, ydx++,"                       as per SW2 2-3-4");
	drawCell(g, 0, ydx++,"On  On                 Random Trigger Shutter - ");
	drawCell(g, 0, ydx++,"                       Multiple-shutter fix mode - ");
	drawCell(g, 0, ydx++,"                       as per SW2 2-3-4");
	ydx++;
	drawCell(g, 0, ydx++,"Switch 2 (internal)    Shutter");
	drawCell(g, 0, ydx++,"2-3-4                  Speed");
	drawCell(g, 0, ydx++,"--------------------------------------");
	drawCell(g, 0, ydx++,"Off Off Off            1/30 sec.");
	drawCell(g, 0, ydx++,"On  Off Off            1/60 sec.");
	drawCell(g, 0, ydx++,"Off On  Off            1/125 sec.");
	drawCell(g, 0, ydx++,"On  On  Off            1/250 sec.");
	drawCell(g, 0, ydx++,"Off Off On             1/1000 sec.");
	drawCell(g, 0, ydx++,"On  Off On             1/2000 sec.");
	drawCell(g, 0, ydx++,"Off On  On             1/4000 sec.");
	drawCell(g, 0, ydx++,"On  On  On             1/10000 sec.");
    }
}
