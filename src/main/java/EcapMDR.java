import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** EcapMDR is an ECap fixture which looks like an MDR connector.
    @see Ecap
*/
class EcapMDR
	extends Ecap
{
	public EcapMDR(MuiInputee ee, int pins)
	{
		this(ee, 0.0, pins);
	}
	public EcapMDR(MuiInputee ee, double scale, int pins)
	{
		this(ee, scale, 0, pins, false);
	}
	public EcapMDR(MuiInputee ee, double scale, int pins, boolean screwposts)
	{
		this(ee, scale, 0, pins, screwposts);
	}
	public EcapMDR(MuiInputee ee, double scale, int orientation, int pins)
	{
		this(ee, scale, orientation, pins, false);
	}
	public EcapMDR(MuiInputee ee, double scale, int orientation, int pins, boolean screwposts)
	{
		this(ee, scale, orientation, pins, screwposts, false);
	}
	/**
	 * JACKPOSTS is always set here. Only the int-options constructor can leave it off.
	 */
	public EcapMDR(MuiInputee ee, double scale, int orientation, int pins,
			boolean screwposts, boolean planview)
	{
		// jackposts are always added
		this(ee, scale, orientation, pins, (screwposts ? SCREWPOSTS : 0) | (planview ? PLANVIEW : 0) |
			JACKPOSTS);
	}
	/**
	 * options is a bit set of PLANVIEW, SCREWPOSTS and JACKPOSTS.
	 */
	public EcapMDR(MuiInputee ee, double scale, int orientation, int pins,
			int options)
	{
		super(ee, scale);
		this.pins = pins;
		this.options = options;
		if ((options & PLANVIEW) != 0) {
			// Plan view is a fixed 16 x 37 mm box. pinxy, pinxymm and font stay null and no
			// mouse-motion listener is added, so swingPaint must return before touching them.
			eg = EcapGraphics.makeEG(mmceil(16.0) + 1, mmceil(37.0) + 1, orientation, false);
			setSize(eg.getSize());
			return; // constructor ends here
		}
		// everything below in the ctor only reached if PLANVIEW option is not set
		boolean screwposts = (options & SCREWPOSTS) != 0;
		// xs is the pin step in mm. xe is the extra length over 13 pins per row, e.g. 36 pins: 18
		// - 13 = 5, giving xe of about 6.54 mm. Fewer than 26 pins make xe negative.
		xs = 1.3076923f;
		xe = xs * (pins / 2 - 13);
		// xo shifts the body 4 mm right to leave room for the left screw post.
		xo = screwposts ? 4 : 0;
		// Compute eg including xo and xe
		eg = EcapGraphics.makeEG(
			mmceil((screwposts ? 35.0 : 27.0f) + xe) + 1, mmceil(6.5) + 1,
				orientation, true);
		setSize(eg.getSize());
		// Compute pin center coordinates in mm before converting to pixels
		pinxymm = new float[2*pins];
		for (int k = 1; k <= pins; ++k) {
			// Pins 1..pins/2 form the row at y 2.0 mm and the rest the row at 4.5 mm. For 26 pins,
			// pin 14 is column 0 of the second row at x = xo + 5.5.
			pinxymm[2*(k-1) + 0] = (float)(xo + 3.5 + 1.0 + 1.0 + ((k - 1) % (pins/2)) * xs);
			pinxymm[2*(k-1) + 1] = (float)(k <= pins/2 ? 2.0 : 4.5);
		}
		// Compute pin center pixel coordinates
		pinxy = new float[2*pins];
		for (int k = 0; k < pinxymm.length; k += 2) {
			// Rotated graphics map unrounded mm values. Otherwise the mm values are rounded to
			// pixels before mapping. pinxy holds device pixels used only for hit testing.
			if (eg instanceof EcapGraphicsTheta) {
				pinxy[k+0] = (float)((EcapGraphicsTheta)eg).xd(mm(pinxymm[k+0]), mm(pinxymm[k+1]));
				pinxy[k+1] = (float)((EcapGraphicsTheta)eg).yd(mm(pinxymm[k+0]), mm(pinxymm[k+1]));
			} else {
				pinxy[k+0] = eg.x(round(mm(pinxymm[k+0])), round(mm(pinxymm[k+1])));
				pinxy[k+1] = eg.y(round(mm(pinxymm[k+0])), round(mm(pinxymm[k+1])));
			}
		}
		// Find font for the pin number shown under the mouse
		font = findFont("Monospaced", Font.PLAIN, round(mm(6.5)), round(mm(6.5)), "26");
		addMouseMotionListener(this);
	}

	public void swingPaint(Graphics g)
	{
		g.setColor(foreColor());
		if ((options & PLANVIEW) != 0) {
			eg.drawThickLine(g, mm(5.0), mm(0.0), mm(16.0), mm(0.0), hasFocus());
			eg.drawThickLine(g, mm(5.0), mm(37.0), mm(16.0), mm(37.0), hasFocus());
			eg.drawThickLine(g, mm(5.0), mm(0.0), mm(5.0), mm(37.0), hasFocus());
			eg.drawThickLine(g, mm(16.0), mm(0.0), mm(16.0), mm(37.0), hasFocus());
			double[] polyX = {mm(0.6), mm(5.0), mm(5.0), mm(0.6),   mm(0.0),  mm(0.0)};
			double[] polyY = {mm(0.0), mm(0.0), mm(19.0),mm(19.0),  mm(18.4), mm(0.6)};
			eg.fillPolygon(g, 0.0, mm(9.0), polyX, polyY, polyX.length); // draw notch
			if ((options & SCREWPOSTS) != 0) {
				double[] polyX1 = {mm(5.0), mm(3.0), mm(3.0), mm(0.0), mm(0.0), mm(3.0), mm(3.0), mm(5.0) };
				double[] polyY1 = {mm(0.0), mm(0.0), mm(0.5), mm(0.5), mm(4.3), mm(4.3), mm(4.8), mm(4.8) };
				eg.fillPolygon(g, 0.0, mm(0.5), polyX1, polyY1, polyX1.length); // draw upper 1
				eg.fillPolygon(g, 0.0, mm(32), polyX1, polyY1, polyX1.length); // draw lower 2
			}
			if ((options & JACKPOSTS) != 0) {
				double[] polyX2 = {mm(5.0), mm(0.5), mm(1.0), mm(1.5), mm(1.0), mm(5.0) };
				double[] polyY2 = {mm(8.0), mm(8.0), mm(6.0), mm(6.0), mm(7.5), mm(7.5) };
				eg.drawPolygon(g, 0.0, 0.0, polyX2, polyY2, polyX2.length); // draw upper 3
				for (int i = 0; i < polyX2.length; ++i) {
					polyY2[i] = mm(37) - polyY2[i];
				}
				eg.drawPolygon(g, 0.0, 0.0, polyX2, polyY2, polyX2.length); // draw lower 4
			}
			return; // paint ends here
		}
		// everything below in paint only reached if PLANVIEW option is not set
		// the array edge of the MDR fits on a side view within an area 35 mm wide and 6.5 mm tall in side view.

		eg.drawThickLine(g, mm(xo+3.5+0.0)+cc, mm(0.0), mm(xo+3.5+20.0+xe)-cc, mm(0.0), hasFocus()); // top
		// Each edge stops cc pixels short of its corners. The diagonals below close the gaps.
		eg.drawThickLine(g, mm(xo+3.5+20.0+xe), mm(0.0)+cc, mm(xo+3.5+19.0+xe), mm(6.5)-cc, hasFocus()); // right
		eg.drawThickLine(g, mm(xo+3.5+19.0+xe)-cc, mm(6.5), mm(xo+3.5+1.0)+cc, mm(6.5), hasFocus()); // bottom
		eg.drawThickLine(g, mm(xo+3.5+1.0), mm(6.5)-cc, mm(xo+3.5+0.0), mm(0.0)+cc, hasFocus()); // left
		// With cc 0 the edges already meet, so no corner pieces are drawn.
		if (cc != 0) {
			eg.drawThickLine(g, mm(xo+3.5+20.0+xe)-cc, mm(0.0), mm(xo+3.5+20.0+xe), mm(0.0)+cc, hasFocus()); // UR
			eg.drawThickLine(g, mm(xo+3.5+19.0+xe), mm(6.5)-cc, mm(xo+3.5+19.0+xe)-cc, mm(6.5), hasFocus()); // LR
			eg.drawThickLine(g, mm(xo+3.5+1.0)+cc, mm(6.5), mm(xo+3.5+1.0), mm(6.5)-cc, hasFocus()); // LL
			eg.drawThickLine(g, mm(xo+3.5+0.0), mm(0.0)+cc, mm(xo+3.5+0.0)+cc, mm(0.0), hasFocus()); // UL
		}
		if ((options & JACKPOSTS) != 0) {
			eg.drawRect(g, mm(xo+0.1), mm(0.0), mm(1.5), mm(6.5));						// left jackpost
			eg.drawRect(g, mm(xo+24.5+0.25+xe), mm(0.0), mm(1.5), mm(6.5));		// right jackpost
		}
		if ((options & SCREWPOSTS) != 0) {
			double xa = 1.5;							// left screw post center (mm)
			double ya = 3.25;							// left screw post center (mm)
			double xb = 32.7+xe;						// right screw post center (mm)
			double yb = 3.25;							// right screw post center (mm)
			double radd = Math.rint(mm(1.5));			// outer radius in pixels
			double radh = Math.rint(mm(1.1));			// inner radius in pixels
			// Passing centre minus radius puts each circle's centre at (xa, ya) or (xb, yb).
			eg.drawCircle(g, mm(xa) - radd, mm(ya) - radd, radd * 2); // left outer
			eg.drawCircle(g, mm(xa) - radh, mm(ya) - radh, radh * 2); // left inner
			eg.drawCircle(g, mm(xb) - radd, mm(yb) - radd, radd * 2); // right outer
			eg.drawCircle(g, mm(xb) - radh, mm(yb) - radh, radh * 2); // right inner
		}
		// Pins are drawn at least 3 pixels in size.
		double radius = Math.max(3, mm(pindiam));
		for (int i = 0; i < pinxymm.length; i += 2) {
			// For each pinxymm location draw the pin as seen from this 'side-view' perspective.
			eg.fillCircleAtCenter(g, mm(pinxymm[i + 0]), mm(pinxymm[i + 1]), radius);
		}
		if (tip >= 0) { // show the number of the pin under the mouse
			g.setColor(highlightColor());
			g.setFont(font);
			// tip is zero-based, so the label is shown one-based at the bottom left.
			g.drawString(Integer.toString(tip + 1), 0, getSize().height-1);
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		Point ePoint = e.getPoint();
		// Figure inMouse using a (conservatively) approximate square hit detection
		double mClose = mm(pindiam)*2.0;
		// Find a pin center that corresponds
		int iClose = -1;
		for (int i = 0; i < pinxymm.length; i += 2) {
			if (Math.abs(ePoint.x - pinxy[i+0]) <= mClose && Math.abs(ePoint.y - pinxy[i+1]) <= mClose) {
				// pinxy holds x,y pairs, so the pair index halves to a zero-based pin index.
				iClose = i / 2;
				break;
			}
		}
		if (tip != iClose) { // repaint only when the pin under the mouse changes
			tip = iClose;
			repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
		// clear the pin number when the mouse leaves
		if (tip != -1) {
			tip = -1;
			repaint();
		}
	}

	static final int PLANVIEW	= 0x01;
	static final int SCREWPOSTS	= 0x02;
	static final int JACKPOSTS	= 0x04;
	protected EcapGraphics eg;
	protected int pins;
	protected int options
		= 0;
	/**
	 * Corner cut in pixels used by swingPaint.
	 */
	protected int cc
		= 2;
	protected float xo;
	protected float xs;
	protected float xe;
	// drawing pins and finding the pin under the mouse iterate over these elements
	protected float[] pinxy;
	protected float[] pinxymm;
	protected double pindiam = 0.5;
	/**
	 * -1 means no pin is under the mouse.
	 */
	private int tip
		= -1;
	private Font font
		= null;
	
	public static double planviewHangOver = 5.0;

}
