/*
 * Option buttons from MuiOptionButtons whose paint draws a fixed glyph instead of a label. Three
 * connected lines join points at one and two thirds of the width and height, with small dots at
 * three of those points. A 3D rectangle frames it, drawn raised unless pressed.
 */
import java.awt.Color;
import java.awt.Graphics;

class MuiBrowseButtons
	extends MuiOptionButtons
{
	/*--------Constructors------------------------------------------------------*/


	public MuiBrowseButtons(MuiInputee notifee, int min, int max, boolean rcycl)
	{
		super(notifee,min,max,rcycl) ;
	}


	/*--------Graphics/methods--------------------------------------------------------*/

	public void paint(Graphics g)
	{
		int xDot = getWidth(), yDot = getHeight() ;
		int inset = 4 ;
		g.setColor(getForeground());
		// The left line runs down to two thirds of the height or to 4 pixels above the bottom,
		// whichever is lower.
		g.drawLine(xDot*1/3, yDot*1/3, xDot*1/3, Math.max(yDot-inset,yDot*2/3)) ;
		g.fillRect(xDot*1/3-1, yDot*1/3-1,3,3) ;
		g.fillRect(xDot*1/3-1, yDot*2/3-1,3,3) ;
		g.drawLine(xDot*1/3, yDot*1/3, xDot*2/3, yDot*1/3) ;
		g.drawLine(xDot*2/3, yDot*1/3, xDot*2/3, yDot*2/3) ;
		g.fillRect(xDot*2/3-1, yDot*1/3-1,3,3) ;

		// In accessible colour mode the frame uses the average of background and foreground
		// instead of light grey.
		if (MuiStyle.accessibleDefaultColors)
			g.setColor(ColorX.average(getBackground(),getForeground()));
		else g.setColor(Color.lightGray) ;
		g.draw3DRect(0,0,getWidth()-1,getHeight()-1,!pressed) ;
	}
}
