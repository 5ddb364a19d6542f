/*
 * Draws a six-line text legend of the SW 1 switch positions on a canvas sized to fit it. The
 * constructor measures the font once to get a character width and a line height, and paint places
 * each row on that grid.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class JaiCVM2Description extends MuiCanvas
{
	int    dx, dy;
	int    xpad = 10;
	int    ypad = 10;

	public JaiCVM2Description()
	{
		// font size
		FontMetrics fm = getFontMetrics( MuiStyle.fixedFont() );
		dy = fm.getHeight();
		dx = fm.stringWidth( "0" );

		setFont( MuiStyle.fixedFont() );
		// 42 columns matches the widest rows, which are exactly 42 characters long, and 6 rows
		// matches the six strings paint draws.
		setSize( dx * 42 + xpad * 2, dy * 6 + ypad * 2 );
	}

	private void drawRow( Graphics g, int x, int y, String s )
	{
		g.drawString(s, xpad + x * dx, ypad + y * dy);
	}

	public void paint( Graphics g )
	{
		int line = 0;

		drawRow( g, 0, line++, "SW 1" );
		drawRow( g, 0, line++, "------------------------------------------" );
		drawRow( g, 0, line++, "1    Video Out:    Digital vs Analog" );
		drawRow( g, 0, line++, "2    Trig 1 Term:  TTL vs 75 Ohm" );
		drawRow( g, 0, line++, "3    Factory Use:  TTL vs 75 Ohm" );
		drawRow( g, 0, line++, "4    Gain:         RS-232 vs Potentiometer" );
	}
}
