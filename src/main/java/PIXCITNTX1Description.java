/*
 * Draws a fixed table of connector pin assignments as lines of fixed-width text. The constructor
 * sizes the canvas from the font metrics and the longest line, and paint draws one line per row.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
** Drawn description of NTX-1 connections.
**/


class PIXCITNTX1Description
	extends MuiCanvas
{

// ----------------------------------------------------------------------

/**
** Make object.
**/

public PIXCITNTX1Description()
{
	// text, xpad and ypad are field initializers, so they are already set when this body runs. dx
	// is the width of "0", which matches every character because the font is fixed-width. The
	// width is the longest line times dx plus padding on both sides.
	FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
	dy = fm.getHeight();
	dx = fm.stringWidth("0");

	setFont(MuiStyle.fixedFont());
	setSize(
		StringX.maxLength(text)*dx+xpad*2,
		text.length*dy+ypad*2);
}

// ----------------------------------------------------------------------

/**
** Draw this.
**/

int dx, dy;
int xpad = 10;
int ypad = 10;

public void paint(Graphics g)
{
	if (MuiAWT.isDisplayFrozen())
		{ return; }

	// Line i is drawn at y = ypad + i*dy, one row below the previous line. The first entry is
	// empty, so it leaves a blank row. Nothing is drawn while the display is frozen.
	for (int i = 0; i < text.length; i++)
		{ g.drawString(text[i], xpad+0*dx, ypad+i*dy); }
}

// ----------------------------------------------------------------------

/**
** Text describing NTX-1 connections.
**/

protected String text[] =
{
	"" ,
	"10 Pin Header (P4)" ,
	"---------------------------------------------------" ,
	"Pin 1     Ground" ,
	"Pin 2     +3.3V" ,
	"Pin 3     TRG_IN   TTL(3.3V) Trigger Input" ,
	"Pin 4     TRG_OUT  TTL(3.3V) Trigger Output" ,
	"Pin 5     FEN_IN   TTL(3.3V) Frame Enable Input" ,
	"Pin 6     FEN_OUT  TTL(3.3V) Copy of FEN_IN, Output" ,
	"Pin 7     IN2      TTL(3.3V) G.P. Input" ,
	"Pin 8     OUT1     TTL(3.3V) G.P. Output" ,
	"Pin 9     IN1      TTL(3.3V) G.P. Input" ,
	"Pin 10    OUT2     TTL(3.3V) G.P. Output" ,
	"" ,
	"DB9 Simulation Input (CON2)" ,
	"---------------------------" ,
	"Pin 1            Input, 15V" ,
	"Pin 2,3,4        N/C" ,
	"Pin 5            GND" ,
	"Pin 6            GND for Pin 1" ,
	"Pin 7,8,9        N/C" ,
} ;

// ----------------------------------------------------------------------

} // eof
