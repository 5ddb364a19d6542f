/*
 * Draws a round four-pin part, an outer 4.5mm shell around a 3.5mm inner ring, with pins on a
 * ±0.65mm square about the centre. It labels the hovered pin with its 1-based number. The
 * constructor sizes the component from the shell, maps pinxymm to pixel centres in pinxy and
 * solves a line/circle intersection for two slanted lines. mouseMoved and mouseExited keep tip
 * current, and swingPaint uses tip to enlarge and number one pin.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapNorComp_851_004_103R001 extends Ecap
{
    EcapGraphics eg;
    // 2 x 4: allow tip selection
    protected float[] pinxymm = { -.65F,+.65F, +.65F,+.65F, +.65F,-.65F, -.65F,-.65F };
    protected float[] pinxy; // same, in pixel coordinates
    protected float pindiam = (float).3;
    protected float shelldiamo = (float)4.5;
    protected float shelldiami = (float)3.5;
    /**
     * The centre sits at half the outer diameter, so the shell touches the component's top-left
     * edges.
     */
    private float centerx = shelldiamo/2;
    private float centery = shelldiamo/2;
    /**
     * These stay -1 unless the intersection below is found; swingPaint tests them with >= 0.
     */
    private float endpointVx = -1;
    private float endpointVy = -1;
    private int tip = -1;
    private Font font = null;

    public EcapNorComp_851_004_103R001(MuiInputee inputee, double scale, int rotation)
    {

	super(inputee,scale);

	eg = EcapGraphics.makeEG(mmceil(shelldiamo)+1, mmceil(shelldiamo)+1, rotation, true);

	setSize(eg.getSize());

	pinxy = new float[pinxymm.length];

	for (int ix=0; ix<pinxymm.length; ix+=2)
	{
	    if (eg instanceof EcapGraphicsTheta)
	    {
		pinxy[ix+0] = (float)(((EcapGraphicsTheta)eg).xd(mm(centerx+pinxymm[ix+0]), mm(centerx+pinxymm[ix+1])));
		pinxy[ix+1] = (float)(((EcapGraphicsTheta)eg).yd(mm(centerx+pinxymm[ix+0]), mm(centery+pinxymm[ix+1])));
	    }
	    else
	    {
		pinxy[ix+0] = eg.x(round(mm(centerx+pinxymm[ix+0])), round(mm(centerx+pinxymm[ix+1])));
		pinxy[ix+1] = eg.y(round(mm(centerx+pinxymm[ix+0])), round(mm(centerx+pinxymm[ix+1])));
	    }
	}

	// find something "good" to trace between x=0 and circle:
	// intersect line y = M*x + Y0 with the outer circle
	double R = shelldiamo/2;
	// The line y = x + 1.75 is substituted into x²+y² = 2.25², giving A=2, B=3.5 and C=-2. Then
	// D=28.25 and q0=(-3.5+5.315)/4 ≈ 0.454, so the endpoint is about (0.454, 2.204) from the
	// centre.
	double M = 1.0;
	double Y0 = shelldiami/2;
	double A = M*M + 1;
	double B = 2*(M*shelldiami/2-0-0);
	double C = -(shelldiamo/2)*(shelldiamo/2) + (shelldiami/2)*(shelldiami/2);
	double D = B*B - 4*A*C;
	// Without a positive discriminant, swingPaint draws one thick vertical line instead.
	if (D>0)
	{
	    double q0 = (-B+Math.sqrt(D))/(2*A);
	    endpointVx = (float)q0; endpointVy = (float)(M*q0+Y0);
	}

	// The label font is 0.75 of the inner diameter, about 2.6mm.
	font = findFont("Monospaced", Font.PLAIN, round(mm(.75*shelldiami)), 0, null);

	addMouseMotionListener(this);
    }

    public void swingPaint(Graphics g)
    {
	g.setColor(foreColor());

	eg.drawCircleAtCenter(g, mm(centerx), mm(centery), mm(shelldiamo));
	eg.drawCircleAtCenter(g, mm(centerx), mm(centery), mm(shelldiami));

	if (endpointVx>=0)
	{
	    // These draw two lines from the inner ring's edge on the vertical axis out to the outer
	    // shell, mirrored left and right.
	    eg.drawLine(g, mm(centerx), mm(centery+shelldiami/2), mm(centerx+endpointVx), mm(centerx+endpointVy));
	    eg.drawLine(g, mm(centerx), mm(centery+shelldiami/2), mm(centerx-endpointVx), mm(centerx+endpointVy));
	}
	else
	{
	    eg.drawThickLine(g, mm(centerx), mm(centery+shelldiami/2), mm(centerx), mm(centery+shelldiamo/2), true);
	}

	for (int ix=0; ix<pinxymm.length; ix+=2)
	{
	    // The hovered pin is drawn at twice the diameter.
	    int R = (tip==ix/2)? 2 : 1;
	    eg.drawCircleAtCenter(g, mm(centerx+pinxymm[ix+0]), mm(centery+pinxymm[ix+1]), mm(R*pindiam));
	}

	if (tip>=0)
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
	double d0_2 = mm(pindiam)*2.0;
	// The tolerance is a square of half-side two pin diameters, and the first matching pin in
	// order wins.
	int tip2=-1; // prefer to not set tip
	for (int ix=0; ix<pinxymm.length; ix+=2)
	{
	    if (Math.abs(p.x-pinxy[ix+0])<=d0_2 && Math.abs(p.y-pinxy[ix+1])<=d0_2)
	    {
		tip2 = ix/2; break;
	    }
	}
	// Repainting happens only when the hovered pin changes.
	if (tip!=tip2)
	{
	    tip = tip2;
	    repaint();
	}
    }

    public void mouseExited(MouseEvent e)
    {
	// Leaving the component clears the highlight.
	if (tip!=-1)
	{
	    tip=-1;
	    repaint();
	}
    }
}
