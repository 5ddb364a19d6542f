/*
 * Draws a fixed-width text table of what internal switches 1 to 6 select: draft mode, shutter mode
 * and shutter speed, with one table row per line.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class TeliCS3930UVDescription extends MuiCanvas
{
    int dx, dy;
    int xpad = 10, ypad = 10;
  
    /**
     * The canvas fits 56 character cells by 25 rows, which matches the widest dashed rule and the
     * 25 rows paint draws, plus padding on each side.
     */
    public TeliCS3930UVDescription(String type)
    {
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	// Using the width of "0" as the cell width assumes the fixed font gives every character the
	// same width.
	dx = fm.stringWidth("0");
	setFont(MuiStyle.fixedFont());
 
	setSize(56*dx+xpad*2,25*dy+ypad*2);
    }

    private void drawCell(Graphics g, int col, int row, String str)
    {
	int x = xpad + col*dx;
	// drawString takes a baseline, so row 0's baseline is at ypad and its text rises into the top
	// padding.
	int y = ypad + row*dy;
	g.drawString(str,x,y);
    }

    public void paint(Graphics g)
    {
	int line = 0;
	drawCell(g,0,line++,"Switch 1 (internal)");
	drawCell(g,0,line++,"1");
	drawCell(g,0,line++,"---------------------");
	drawCell(g,0,line++,"Off    Draft Mode Off");
	drawCell(g,0,line++,"On     Draft Mode On");
	// Advancing the counter without drawing leaves a blank row between tables.
	line++;
	drawCell(g,0,line++,"Switch 1 (internal)    Shutter");
	drawCell(g,0,line++,"2-3                    Mode");
	drawCell(g,0,line++,"--------------------------------------------------------");
	drawCell(g,0,line++,"Off Off                Shutter Off");
	drawCell(g,0,line++,"Off On                 Random Trigger Shutter Pulse Mode");
	drawCell(g,0,line++,"On  Off                Normal Electronic Shutter");
	drawCell(g,0,line++,"On  On                 Random Trigger Shutter Fix Mode");
	line++;
	drawCell(g,0,line++,"Switch 1 (internal)    Shutter");
	drawCell(g,0,line++,"4-5-6                  Speed");
	drawCell(g,0,line++,"--------------------------------------");
	drawCell(g,0,line++,"Off Off Off            1/30 sec.");
	drawCell(g,0,line++,"On  Off Off            1/60 sec.");
	drawCell(g,0,line++,"Off On  Off            1/125 sec.");
	drawCell(g,0,line++,"On  On  Off            1/250 sec.");
	drawCell(g,0,line++,"Off Off On             1/1000 sec.");
	drawCell(g,0,line++,"On  Off On             1/2000 sec.");
	drawCell(g,0,line++,"Off On  On             1/4000 sec.");
	drawCell(g,0,line++,"On  On  On             1/10000 sec.");
     }
}
