/*
 * Paints a fixed text reference of On/Off settings for switches #1 to #0. The settings are grouped
 * into gain, sync mode, mode, shutter speed and partial scanning, on a canvas sized to fit them.
 * Text sits on a character grid measured from the fixed font, so the table columns line up.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class ToshibaIKSX1Description extends MuiCanvas
	{
	int dx, dy;
	int xpad = 10;
	int ypad = 10;
	public ToshibaIKSX1Description()
		{
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		// The width of "0" serves as the width of every character, which holds for a fixed-pitch
		// font.
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// 49 columns fit the longest line, the 49-dash rule under MODE SETTING. 43 rows fit
		// sections of 5, 5, 11, 11 and 7 lines plus four blank rows.
		setSize(49 * dx + xpad * 2, 43 * dy + ypad * 2);
		}
	private void drawAt(Graphics g, int column, int row, String text)
		{
		// drawString puts the baseline at the y coordinate, so row 0's text rises into the top
		// padding.
		g.drawString(text,xpad + column * dx, ypad + row * dy);
		}
	public void paint(Graphics g)
		{
		// Each row++ moves down one row, and each bare row++ leaves a blank row between sections.
		int column = 0;
		int row = 0;
		drawAt(g,column,row++,"GAIN");
		drawAt(g,column,row++,"---------------");
		drawAt(g,column,row++,"            #1");
		drawAt(g,column,row++,"Gain Off    Off");
		drawAt(g,column,row++,"Gain On     On ");

		row++;
		drawAt(g,column,row++,"SYNC MODE SELECTOR");
		drawAt(g,column,row++,"------------------");
		drawAt(g,column,row++,"            #2");
		drawAt(g,column,row++,"HD/VD       Off");
		drawAt(g,column,row++,"LEN/FEN     On ");

		row++;
		drawAt(g,column,row++,"MODE SETTING");
		drawAt(g,column,row++,"-------------------------------------------------");
		drawAt(g,column,row++,"                                      #3  #4  #5");
		drawAt(g,column,row++,"Internal Sync.                        Off Off Off");
		drawAt(g,column,row++,"1-Pulse Trigger                       Off Off On ");
		drawAt(g,column,row++,"Pulse Width Trigger                   Off On  Off");
		drawAt(g,column,row++,"Internal Sync. Draft                  Off On  On ");
		drawAt(g,column,row++,"Internal Sync. Partial Scanning       On  Off Off");
		drawAt(g,column,row++,"1-Pulse Trigger Partial Scanning      On  Off On ");
		drawAt(g,column,row++,"Pulse Width Trigger Partial Scanning  On  On  Off");
		drawAt(g,column,row++,"Internal Sync. Partial Scanning       On  On  On ");

		row++;
		drawAt(g,column,row++,"ELECTRIC SHUTTER SPEED");
		drawAt(g,column,row++,"-----------------------");
		drawAt(g,column,row++,"          #6   #7   #8");
		drawAt(g,column,row++,"1/15      Off  Off  Off");
		drawAt(g,column,row++,"1/100     Off  Off  On ");
		drawAt(g,column,row++,"1/500     Off  On   Off");
		drawAt(g,column,row++,"1/1000    Off  On   On ");
		drawAt(g,column,row++,"1/2000    On   Off  Off");
		drawAt(g,column,row++,"1/4000    On   Off  On ");
		drawAt(g,column,row++,"1/10000   On   On   Off");
		drawAt(g,column,row++,"1/50000   On   On   On ");

		row++;
		drawAt(g,column,row++,"PARTIAL SCANNING");
		drawAt(g,column,row++,"------------------------------------");
		drawAt(g,column,row++,"                            #9   #0");
		drawAt(g,column,row++,"1/15   (70 lines, 60 fps)   Off  Off");
		drawAt(g,column,row++,"1/2.6 (400 lines, 30 fps)   Off  On ");
		drawAt(g,column,row++,"1/2   (560 lines, 24 fps)   On   Off");
		drawAt(g,column,row++,"2/3   (700 lines, 20 fps)   On   On ");
		}
	}
