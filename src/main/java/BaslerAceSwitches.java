/*
 * Draws a 37 by 37 panel holding two EcapSDR children, built at 0.90 of the panel scale with 90
 * and 270 and the value 26. They sit side by side, labelled Full on the left and Base on the
 * right, with an outline and a small circle; every position goes through mmrnd.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class BaslerAceSwitches extends Ecap {
	EcapSDR ecap_mdr26a, ecap_mdr26b;
	final int pad = 4;
	
	public BaslerAceSwitches(double scale) {
		super(scale);
		setSize(mmrnd(37), mmrnd(37));
		ecap_mdr26a = new EcapSDR(null, scale*.90, 90, 26);
		ecap_mdr26b = new EcapSDR(null, scale*.90, 270, 26);
		swingAdd(ecap_mdr26a);
		swingAdd(ecap_mdr26b);
		ecap_mdr26a.setLocation(mmrnd(8), mmrnd(10));
		ecap_mdr26b.setLocation(mmrnd(27), mmrnd(10));
	}    
		
	public void swingPaint(Graphics g) {
		g.setColor(MuiStyle.foreColor);
		FontMetrics metrics = getFontMetrics(g.getFont());
		// The outline is inset by pad on every side: it starts at 4 and is 37 − 2 × 4 = 29 wide
		// and high.
		g.drawRect(mmrnd(pad), mmrnd(pad), mmrnd(37-2*pad), mmrnd(37-2*pad));
		g.drawOval(mmrnd(16.5), mmrnd(27), mmrnd(4), mmrnd(4));
		drawCenteredStringAbove(g, metrics, "Base", ecap_mdr26b);
		drawCenteredStringAbove(g, metrics, "Full", ecap_mdr26a);
	}
}
