/*
 * Draws a panel 84 mm square that holds two EcapMDR connector outlines and one EcapCircle, all
 * scaled by the same mmppix passed to the superclass. The constructor creates, adds and places the
 * three children at fixed millimetre positions. swingPaint then traces a chamfered outline around
 * them and labels each child with centred text above it.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class SiliconVideoCMV20000Switches extends Ecap {
	EcapMDR ecap_3mmdr26a, ecap_3mmdr26b;
	EcapCircle ecap_power;

	/**
	 * Inset of the outline from the panel's top-left corner, in mm; swingPaint uses it as pye.
	 */
	final int pad = 4;

	public SiliconVideoCMV20000Switches(double mmppix) {
		super(mmppix);
		setSize(mmrnd(84.0), mmrnd(84.0));

		ecap_3mmdr26a = new EcapMDR(null, mmppix, 90, 26, true);
		ecap_3mmdr26b = new EcapMDR(null, mmppix, 90, 26, true);
		ecap_power = new EcapCircle(null, mmppix, 11.0, true);

		swingAdd(ecap_3mmdr26a);
		swingAdd(ecap_3mmdr26b);
		swingAdd(ecap_power);

		ecap_3mmdr26a.setLocation(mmrnd(11.5), mmrnd(19.0));
		ecap_3mmdr26b.setLocation(mmrnd(34.0), mmrnd(19.0));
		ecap_power.setLocation(mmrnd(52.0), mmrnd(64.0));
	}

	public void swingPaint(Graphics g) {
		g.setColor(MuiStyle1.foreColor);
		FontMetrics fm = getFontMetrics(g.getFont());
		// With pye 4 and curve 1, 76 - curve + pye gives 79, so each straight edge runs from 5 to
		// 79 mm and each corner is cut by a 1 mm diagonal out to 4 or 80 mm.
		final double curve = 1.0;
		final double pye = pad;
		// Outline box from pad to 80 mm with clipped corners
		g.drawLine(mmrnd(pye), mmrnd(pye + curve), mmrnd(pye), mmrnd(76 - curve
				+ pye));
		g.drawLine(mmrnd(pye), mmrnd(76 - curve + pye), mmrnd(pye + curve),
				mmrnd(80.0));
		g.drawLine(mmrnd(pye + curve), mmrnd(80.0), mmrnd(76 - curve + pye),
				mmrnd(80.0));
		g.drawLine(mmrnd(76 - curve + pye), mmrnd(80.0), mmrnd(80.0),
				mmrnd(76 - curve + pye));
		g.drawLine(mmrnd(80.0), mmrnd(76 - curve + pye), mmrnd(80.0),
				mmrnd(pye + curve));
		g.drawLine(mmrnd(80.0), mmrnd(pye + curve), mmrnd(76 - curve + pye),
				mmrnd(pye));
		g.drawLine(mmrnd(76 - curve + pye), mmrnd(pye), mmrnd(pye + curve),
				mmrnd(pye));
		g.drawLine(mmrnd(pye + curve), mmrnd(pye), mmrnd(pye), mmrnd(pye
				+ curve));

		// "Base" sits over the b connector and "Full" over the a connector.
		drawCenteredStringAbove(g, fm, "Base", ecap_3mmdr26b, 0);
		drawCenteredStringAbove(g, fm, "Full", ecap_3mmdr26a, 0);
		drawCenteredStringAbove(g, fm, "Power", ecap_power);
	}
}
