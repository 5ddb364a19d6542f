/*
 * Draws a 10- or 20-pin two-row header outline in millimetres through a rotating EcapGraphics,
 * with an optional pin-number popup. The constructor normalises the options, sizes the component
 * from eg and, with PINPOPUPTEXT, stores pixel pin centres in pinxy and registers for mouse
 * motion. mouseMoved stores the index of the first pin near the pointer in tip, and mouseExited
 * clears it. Both repaint only when tip changes. swingPaint then doubles that pin's circle and
 * prints its 1-based number.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapMolex0819 extends Ecap
{
    // molex 2x10 open header

    static final int PINPOPUPTEXT = 1;
    /**
     * These are bit flags ORed into the constructor's options. With PIN1CONTRAST, pin 1 is drawn
     * as a filled rectangle holding a circle in the background colour.
     */
    static final int PIN1CONTRAST = 2;
    static final int PINLABEL180 = 4;   // bool
    /**
     * The constructor removes KEYWAYLEFT from options before storing them, so only the other three
     * bits ever reach the drawing code.
     */
    static final int KEYWAYLEFT = 8; // else keyway right  // bool

    protected EcapGraphics eg;
    protected int rotation;
    /**
     * Only 10 or 20 are accepted; the constructor enforces this.
     */
    protected int pins; // {10,20}
    /**
     * Pin ix has its pixel x at [ix*2] and its y at [ix*2+1]; the array is filled only in
     * PINPOPUPTEXT mode.
     */
    protected float[] pinxy; // packed 2D array of pin centers
    protected float pindiam = (float).1;
    /**
     * Holds the index of the highlighted pin, or -1 when no pin is highlighted.
     */
    private int tip = -1;
    private Font font = null;
    private int options = 0;

    public EcapMolex0819(MuiInputee inputee, double scale, int pins, int rotation, int options)
    {
	super(inputee, scale);

	// Other counts throw before any field is set.
	if (pins!=10 && pins!=20) throw new IllegalArgumentException();
	this.pins = pins;
	pinxy = new float[pins*2]; // accommodate max

	if ((options & KEYWAYLEFT)!=0)
	{
	    // A left keyway is drawn as the right-keyway layout turned 180 degrees, so rotation 270
	    // becomes 90. Toggling PINLABEL180 reverses the pin-to-position mapping at the same time.
	    options &= ~KEYWAYLEFT; options ^= PINLABEL180;
	    rotation = (rotation+180)%360;
	}

	this.rotation = rotation;
	this.options = options;

	// The width covers the body plus the 1mm key tab: 1+6 = 7mm for 20 pins, or 1+3 = 4mm for 10.
	// The 13mm height covers the 12mm outline. Each is rounded up plus one pixel.
	eg = EcapGraphics.makeEG(mmceil(1+(pins==20?6:3))+1, mmceil(13)+1, rotation, true);
	setSize(eg.getSize());

	if ((options & PINPOPUPTEXT)!=0) // compute pin centers
	{
	    for (int ix=0; ix<pins; ix++)
	    {
		// With PINLABEL180, pin 0 takes the last position.
		int icy = (options&PINLABEL180)==0 ? ix : pins-1-ix;
		// For 20 pins, even positions sit in the 1.5mm column and odd ones at 3.5mm; all 10-pin
		// positions use 1.5mm. Rows are 1mm apart, so 20-pin position 5 lands at (3.5, 1.5+2 =
		// 3.5).
		double xcm = pins==10||((icy&1)==0) ? 1.5 : 1.5+2.0;
		double ycm = 1.5 + (pins==10?icy:icy/2)*10.0/10;
		// An EcapGraphicsTheta maps unrounded mm values through xd/yd. Other variants get
		// pixel-rounded inputs through x/y.
		if (eg instanceof EcapGraphicsTheta)
		{
		    pinxy[ix*2+0] = (float)(((EcapGraphicsTheta)eg).xd(mm(xcm), mm(ycm)));
		    pinxy[ix*2+1] = (float)(((EcapGraphicsTheta)eg).yd(mm(xcm), mm(ycm)));
		}
		else
		{
		    pinxy[ix*2+0] = eg.x(round(mm(xcm)), round(mm(ycm)));
		    pinxy[ix*2+1] = eg.y(round(mm(xcm)), round(mm(ycm)));
		}
	    }

	    // The popup number uses a 3mm monospaced font.
	    font = findFont("Monospaced", Font.PLAIN, round(mm(3)), 0, null);

	    // Without this listener tip stays -1, so no pin is ever enlarged for hover.
	    addMouseMotionListener(this);
	}
    }

    public void swingPaint(Graphics g)
    {
	// keywidth is the x at which the body ends and the 1mm key tab begins.
	int keywidth = (pins==20?6:3);

	// outline

	eg.drawThickLine(g, mmrnd(0),     mmrnd(0),  mmrnd(0),        mmrnd(12), false);
	// The segments continue one closed loop: the bottom edge, the right side with the tab jutting
	// out between y=4 and y=8, then the top edge back to the origin.
	eg.drawThickLine(g, mmrnd(0),     mmrnd(12), mmrnd(keywidth), mmrnd(12), false);
	eg.drawThickLine(g, mmrnd(keywidth), mmrnd(12), mmrnd(keywidth),  mmrnd(8), false);
	eg.drawThickLine(g, mmrnd(keywidth), mmrnd(8),  mmrnd(keywidth+1),  mmrnd(8), false);
	eg.drawThickLine(g, mmrnd(keywidth+1), mmrnd(8),  mmrnd(keywidth+1),  mmrnd(4), false);
	eg.drawThickLine(g, mmrnd(keywidth+1), mmrnd(4),  mmrnd(keywidth),  mmrnd(4), false);
	eg.drawThickLine(g, mmrnd(keywidth), mmrnd(4),  mmrnd(keywidth),  mmrnd(0), false);
	eg.drawThickLine(g, mmrnd(keywidth), mmrnd(0),  mmrnd(0),  mmrnd(0), false);

	for (int ix=0; ix<pins; ix++)
	{
	    // R=2 doubles the circle for the hovered pin and for pin 1 under PIN1CONTRAST.
	    int R = (tip==ix||((options&PIN1CONTRAST)!=0&&ix==0))? 2 : 1;
	    // This uses the same position mapping as the constructor, so the hit-tested centres match
	    // the drawn circles.
	    int icy = (options & PINLABEL180)==0 ? ix : pins-1-ix;
	    double xcm = pins==10 || (icy&1)==0 ?
		1.5 : 1.5+2.0;
	    double ycm = 1.5 + (pins==10?icy:icy/2)*10.0/10;
	    if (ix==0&&(options&PIN1CONTRAST)!=0)
	    {
		// The circle is drawn in the background colour so it shows inside the filled mark. The
		// foreground colour is restored before the next pin.
		eg.fillRectAtCenter(g, mm(xcm), mm(ycm), mm(1.5), mm(1));
		g.setColor(backColor());
		eg.drawCircleAtCenter(g, mm(xcm), mm(ycm), mm(R*pindiam));
		g.setColor(foreColor());
	    }
	    else
	    {
		eg.drawCircleAtCenter(g, mm(xcm), mm(ycm), mm(R*pindiam));
	    }
	}

	// The number shown is tip+1, so pins count from 1, and it is drawn at the bottom-left corner.
	if ((options & PINPOPUPTEXT)!=0 && tip>=0)
	{
	    g.setColor(highlightColor());
	    g.setFont(font);
	    g.drawString(Integer.toString(tip+1), 0, getSize().height-1);
	}
    }

    public void mouseMoved(MouseEvent e)
    {
	Point p = e.getPoint();
	// find closest pin: highlight and 2X w/ label
	double d0_2 = mm(pindiam)*3.0;
	// The hit test is a square of half-side three pin diameters. The first pin in index order that
	// matches wins, not the nearest one.
	int tip2=-1; // prefer to not set tip
	for (int ix=0; ix<pinxy.length; ix+=2)
	{
	    if (Math.abs(p.x-pinxy[ix+0])<=d0_2 && Math.abs(p.y-pinxy[ix+1])<=d0_2)
	    {
		tip2 = ix/2; break;
	    }
	}
	// Repainting only on change avoids a redraw for every mouse move.
	if (tip!=tip2)
	{
	    tip = tip2;
	    repaint();
	}
    }

    public void mouseExited(MouseEvent e)
    {
	// Leaving the component drops the highlight and its number.
	if (tip!=-1)
	{
	    tip=-1;
	    repaint();
	}
    }
}
