/*
 * Draws a connector panel in millimetre coordinates: an outline, a cable sleeve, three concentric
 * circles and two labels, with two EcapBNC and two EcapMDR children placed inside it. The
 * constructor sizes the panel and positions the children, and swingPaint draws around them. xmmrnd
 * and ymmrnd scale each axis by its own ratio before rounding through mmrnd.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class RaptorOspreySwitches extends Ecap {
	EcapBNC ecap_bnc1, ecap_bnc2;

	EcapMDR ecap_3mmdr26a, ecap_3mmdr26b;

	final int pad = 4;

	public RaptorOspreySwitches(double pTextScale) {
		super(pTextScale);

		setSize(xmmrnd(35), ymmrnd(31.2));

		ecap_bnc1 = new EcapBNC(null, pTextScale);
		ecap_bnc2 = new EcapBNC(null, pTextScale);

		ecap_3mmdr26a = new EcapMDR(null, pTextScale, 180, 26, true);
		ecap_3mmdr26b = new EcapMDR(null, pTextScale, 180, 26, true);

		swingAdd(ecap_bnc1);
		swingAdd(ecap_bnc2);
		swingAdd(ecap_3mmdr26a);
		swingAdd(ecap_3mmdr26b);

		ecap_bnc1.setLocation(xmmrnd(18), ymmrnd(8.9));
		ecap_bnc2.setLocation(xmmrnd(23), ymmrnd(8.9));

		ecap_3mmdr26a.setLocation(xmmrnd(6), ymmrnd(16));
		ecap_3mmdr26b.setLocation(xmmrnd(18), ymmrnd(16));
	}

	@Override
	public void swingPaint(Graphics g) {
		g.setColor(MuiStyle.foreColor);
		FontMetrics fm = getFontMetrics(g.getFont());

		// Draw outline border
		g.drawLine(xmmrnd(4), ymmrnd(6.5), xmmrnd(4), ymmrnd(24));
		g.drawLine(xmmrnd(4), ymmrnd(24), xmmrnd(10), ymmrnd(27.2));
		g.drawLine(xmmrnd(10), ymmrnd(27.2), xmmrnd(25), ymmrnd(27.2));
		g.drawLine(xmmrnd(25), ymmrnd(27.2), xmmrnd(31), ymmrnd(24));
		g.drawLine(xmmrnd(31), ymmrnd(24), xmmrnd(31), ymmrnd(6.5));

		// The bounding box is 27 wide starting at x 4, so the arc spans the outline from 4 to 31.
		// Angles 0 to 180 draw the upper half of an ellipse 2.5 high.
		g.drawArc(xmmrnd(4), ymmrnd(4), xmmrnd(27), (ymmrnd(2.5) * 2), 0, 180);

		g.drawLine(xmmrnd(4), ymmrnd(8), xmmrnd(31), ymmrnd(8));

		// Sides of cable sleeve
		g.drawLine(xmmrnd(5.5), ymmrnd(5.7), xmmrnd(5.5), ymmrnd(22.5));
		g.drawLine(xmmrnd(29.5), ymmrnd(5.7), xmmrnd(29.5), ymmrnd(22.5));

		// Cable sleeve bottom
		g.drawArc(xmmrnd(5.5), ymmrnd(22.5) - ymmrnd(3), xmmrnd(24), (ymmrnd(3) * 2), 0, -180);

		// Draw three concentric circles.
		g.drawOval(xmmrnd(10) - mmrnd(9.0 / 2), ymmrnd(10.6) - mmrnd(9.0 / 2), mmrnd(9), mmrnd(9));
		// Diameters use plain mmrnd while centres use the axis scalings, so the circles stay
		// round; subtracting half the diameter gives the top-left corner that drawOval expects.
		g.drawOval(xmmrnd(10) - mmrnd(6.0 / 2), ymmrnd(10.6) - mmrnd(6.0 / 2), mmrnd(6), mmrnd(6));
		g.drawOval(xmmrnd(10) - mmrnd(5.0 / 2), ymmrnd(10.6) - mmrnd(5.0 / 2), mmrnd(5), mmrnd(5));

		drawCenteredStringAbove(g, fm, "BASE", ecap_3mmdr26a);
		drawCenteredStringAbove(g, fm, "N/C", ecap_3mmdr26b);
	}

	/**
	 * Scales by 85.86 / 27.0, about 3.18, so 27 mm becomes mmrnd(85.86); ymmrnd scales by 61.42 /
	 * 23.2, about 2.65.
	 */
	private int xmmrnd(double xmm) {
		return mmrnd(xmm * 85.86 / 27.0);
	}

	private int ymmrnd(double ymm) {
		return mmrnd(ymm * 61.42 / 23.2);
	}
}
