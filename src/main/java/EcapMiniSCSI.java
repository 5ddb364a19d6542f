import java.awt.Graphics;
import java.awt.Point;

/** EcapMiniSCSI is generic connector with characteristics of a standard mini SCSI
    device.
    @see Ecap
*/
class EcapMiniSCSI
extends Ecap
{
	/**
	 * Sizes in mm. prs is the step between pins along a row, and to is the slant of the body's top
	 * and bottom edges.
	 */
	protected double
	prs = 1.1764705882352942,
	pcs = 2.0*2.0,
	mld = 4.0,
	mls = 2.0,
	cbw = 6.0,
	to = 1.0;
	/**
	 * ppp holds the pin count of each row and is set by the constructor.
	 */
	protected int
	cc = 2,
	ppp[] = {0, 0};
	protected double cbh = 17.5;
	protected int pins;
	protected EcapGraphics eg;
	
	public EcapMiniSCSI(MuiInputee ee, int pins, double scale)
	{
		this(ee, pins, scale, 0);
	}
	public EcapMiniSCSI(MuiInputee ee, int pins)
	{
		this(ee, pins, 0.0);
	}
	public EcapMiniSCSI(MuiInputee ee, int pins, double scale, int orientation)
	{
		super(ee, scale);
		this.pins = pins;
		// Only 36, 40 and 72 pins are accepted. Any other count throws before eg is made.
		switch (pins) {
		case 36:
			ppp[0] = ppp[1] = 18; // number of pins for each row of pins
			mls = 2.5;
			cbh = 26.5;
			break;
		case 40:
			ppp[0] = ppp[1] = 20; // number of pins for each row of pins
			mls = 2.5;
			cbh = 28.852941176470587;
			break;
		case 72:
			ppp[0] = ppp[1] = 36; // number of pins for each row of pins
			cbh = 47.67647058823529;
			break;
		default:
			throw new IllegalArgumentException();
		}
		eg = EcapGraphics
			.makeEG(mmceil(cbw)+1, mmceil(cbh+2*(mls+mld))+1, orientation, false);
		// The height is the body plus a mounting hole and gap at each end. For 36 pins: 26.5 + 2 *
		// (2.5 + 4) = 39.5 mm.
		setSize(eg.getSize());
	}
	public void swingPaint(Graphics g)
	{
		g.setColor(foreColor());
		// The body starts mls + mld below the top. The left side is shortened by to at both ends,
		// so the top and bottom edges slant.
		eg.drawThickLine(g, mmrnd(0.0), mmrnd(mls+mld+to)+cc, mmrnd(0.0), mmrnd(mls+mld+cbh-to)-cc, hasFocus()); // left
		eg.drawThickLine(g, mmrnd(cbw), mmrnd(mls+mld+cbh)-cc, mmrnd(cbw), mmrnd(mls+mld+0.0)+cc, hasFocus()); // right
		eg.drawThickLine(g, mmrnd(0.0)+cc, mmrnd(mls+mld+cbh-to), mmrnd(cbw)-cc, mmrnd(mls+mld+cbh), hasFocus()); // bottom
		eg.drawThickLine(g, mmrnd(cbw)-cc, mmrnd(mls+mld+0.0), mmrnd(0.0)+cc, mmrnd(mls+mld+to), hasFocus()); // top
		eg.drawThickLine(g, mmrnd(0.0), mmrnd(mls+mld+to)+cc, mmrnd(0.0)+cc, mmrnd(mls+mld+to), hasFocus()); // UL
		eg.drawThickLine(g, mmrnd(0.0), mmrnd(mls+mld+cbh-to)-cc, mmrnd(0.0)+cc, mmrnd(mls+mld+cbh-to), hasFocus()); // LL
		eg.drawThickLine(g, mmrnd(cbw), mmrnd(mls+mld+cbh)-cc, mmrnd(cbw)-cc, mmrnd(mls+mld+cbh), hasFocus()); // LR
		eg.drawThickLine(g, mmrnd(cbw), mmrnd(mls+mld+0.0)+cc, mmrnd(cbw)-cc, mmrnd(mls+mld+0.0), hasFocus()); // UR
		// The mounting holes are at each end. Each inner dot is half the hole's diameter, offset
		// by a quarter of it to sit centred.
		eg.drawOval(g, mmrnd(cbw-mld)/2, mmrnd(mls+mld+cbh+mls), mmrnd(mld), mmrnd(mld));
		eg.drawOval(g, mmrnd(cbw-mld)/2, mmrnd(0.0), mmrnd(mld), mmrnd(mld));
		eg.fillOval(g, mmrnd(cbw-mld/2.0)/2, mmrnd(mls+mld+cbh+mls+mld/4.0), mmrnd(mld)/2, mmrnd(mld)/2);
		eg.fillOval(g, mmrnd(cbw-mld/2.0)/2, mmrnd(mld/4.0), mmrnd(mld)/2, mmrnd(mld)/2);
		// Need at least 2 pixels for pins
		int pindia = Math.max(2, mmrnd(0.5));
		for (int k = 1; k <= pins; ++k) {
			Point xy = getPinPoint(k);
			// draw each pin as a dot
			g.fillOval(xy.x-pindia/2, xy.y-pindia/2, pindia, pindia);
		}
	}
	public Point getPinPoint(int pin)
	{
		if (pin < 1 || pin > pins) {
			throw new IllegalArgumentException();
		}
		int row, index = pin-1;
		// The row is the quotient, the index is the remainder
		for (row = 0; row < 2 && index >= ppp[row]; ++row) {
			index -= ppp[row];
		}
		// Row 0 is at x 2 mm and row 1 at 4.2 mm, counting up from the body's bottom. For 36 pins,
		// pin 1 is at y 33 - 2.76 = 30.24 mm and pin 18 at 30.24 - 17 * prs = 10.24 mm.
		return eg.point(mmrnd(2 + 2.2*row), mmrnd(mls+mld+cbh-(to + prs*1.5 + index*prs)));
	}
}
