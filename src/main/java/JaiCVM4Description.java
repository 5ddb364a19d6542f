/*
 * Draws a text legend of DIP switch settings for two switch banks, SW1 and SW501, showing which
 * ON/OFF combinations select each shutter, trigger, partial scan, smear, control, polarity and
 * binning option. The constructor measures the font once to get a character width and a line
 * height. It sizes the canvas to 30 columns by 60 rows plus padding. paint then lays out eight
 * sections on that grid, one string per row, and skips a row between sections.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class JaiCVM4Description extends MuiCanvas
{
	int    dx, dy;
	int    xpad = 10;
	int    ypad = 10;

	public JaiCVM4Description()
	{
		// font size
		FontMetrics fm = getFontMetrics( MuiStyle.fixedFont() );
		dy = fm.getHeight();
		dx = fm.stringWidth( "0" );

		setFont( MuiStyle.fixedFont() );
		// 30 columns fits the widest rows, which are exactly 30 characters. paint uses row indices
		// 0 to 60, so the last baseline sits at ypad + 60 * dy, which is ypad pixels above the
		// bottom edge of a canvas 60 * dy + 2 * ypad tall.
		setSize( dx * 30 + xpad * 2, dy * 60 + ypad * 2 );
	}

	private void drawRow( Graphics g, int x, int y, String s )
	{
		// x and y are column and row indices, and drawString treats the y coordinate as the text
		// baseline, so row 0 sits on a baseline at ypad. For example, with dx 8 and dy 15, column
		// 0 row 3 lands at (10, 55).
		g.drawString(s, xpad + x * dx, ypad + y * dy);
	}

	public void paint( Graphics g )
	{
		int line = 0;

		drawRow( g, 0, line++, "SHUTTER - SW1" );
		drawRow( g, 0, line++, "1   2   3   4" );
		drawRow( g, 0, line++, "------------------------------" );
		drawRow( g, 0, line++, "OFF OFF OFF OFF   1/24    sec." );
		drawRow( g, 0, line++, "OFF OFF OFF ON    1/50    sec." );
		drawRow( g, 0, line++, "OFF OFF ON  OFF   1/100   sec." );
		drawRow( g, 0, line++, "OFF OFF ON  ON    1/200   sec." );
		drawRow( g, 0, line++, "OFF ON  OFF OFF   1/400   sec." );
		drawRow( g, 0, line++, "OFF ON  OFF ON    1/800   sec." );
		drawRow( g, 0, line++, "OFF ON  ON  OFF   1/1500  sec." );
		drawRow( g, 0, line++, "OFF ON  ON  ON    1/3000  sec." );
		drawRow( g, 0, line++, "ON  OFF OFF OFF   1/5000  sec." );
		drawRow( g, 0, line++, "ON  OFF OFF ON    1/10000 sec." );
		line++;
		drawRow( g, 0, line++, "EXT. TRIGGER - SW1" );
		drawRow( g, 0, line++, "5   6" );
		drawRow( g, 0, line++, "--------------------------" );
		drawRow( g, 0, line++, "OFF OFF     Disabled" );
		drawRow( g, 0, line++, "OFF ON      Edge Preselect" );
		drawRow( g, 0, line++, "ON  OFF     Pulse Width" );
		drawRow( g, 0, line++, "ON  ON      Frame Delay" );
		line++;
		drawRow( g, 0, line++, "PARTIAL SCAN - SW1" );
		drawRow( g, 0, line++, "7   8" );
		drawRow( g, 0, line++, "-----------------------" );
		drawRow( g, 0, line++, "OFF OFF     Disabled" );
		drawRow( g, 0, line++, "OFF ON      1/2 Partial" );
		drawRow( g, 0, line++, "ON  OFF     1/4 Partial" );
		drawRow( g, 0, line++, "ON  ON      1/8 Partial" );
		line++;
		drawRow( g, 0, line++, "SMEAR - SW1" );
		drawRow( g, 0, line++, "9" );
		drawRow( g, 0, line++, "---------------------" );
		drawRow( g, 0, line++, "OFF         Normal" );
		drawRow( g, 0, line++, "ON          Smearless" );
		line++;
		drawRow( g, 0, line++, "CONTROL - SW1" );
		drawRow( g, 0, line++, "10" );
		drawRow( g, 0, line++, "--------------------" );
		drawRow( g, 0, line++, "OFF         Switches" );
		drawRow( g, 0, line++, "ON          RS-232C" );
		line++;
		drawRow( g, 0, line++, "EXT. TRIGGER - SW501" );
		drawRow( g, 0, line++, "1   3" );
		drawRow( g, 0, line++, "-------------------------" );
		drawRow( g, 0, line++, "OFF OFF     Negative TTL" );
		drawRow( g, 0, line++, "ON  OFF     Positive TTL" );
		drawRow( g, 0, line++, "OFF ON      Negative LVDS" );
		drawRow( g, 0, line++, "ON  ON      Positive LVDS" );
		line++;
		drawRow( g, 0, line++, "FEN/LEN POLARITY - SW501" );
		drawRow( g, 0, line++, "2" );
		drawRow( g, 0, line++, "------------------------" );
		drawRow( g, 0, line++, "OFF    Negative" );
		drawRow( g, 0, line++, "ON     Positive" );
		line++;
		drawRow( g, 0, line++, "BINNING - SW501" );
		drawRow( g, 0, line++, "4" );
		drawRow( g, 0, line++, "--------------------------" );
		drawRow( g, 0, line++, "OFF    Normal - 1030 lines" );
		drawRow( g, 0, line++, "ON     Binned - 515  lines" );
	}
}
