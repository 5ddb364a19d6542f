/*
 * Draws a 62 by 70 panel with two EcapSDR children stacked at x 9, labelled Base and Full, and a
 * half-scale EcapLemo6 labelled Power, plus an outline and a divider.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class BaslerBeatSwitches extends Ecap {
	EcapSDR ecap_mdr26a, ecap_mdr26b;
	EcapLemo6 ecap_lemo6;
	final int pad = 4;
	
	public BaslerBeatSwitches(double scale) {
		super(scale);
		setSize(mmrnd(62), mmrnd(70));
		ecap_mdr26a = new EcapSDR(null, scale, 45, 26);
		ecap_mdr26b = new EcapSDR(null, scale, 45, 26);
		ecap_lemo6 = new EcapLemo6(null, scale/2.0);
		swingAdd(ecap_mdr26a);
		swingAdd(ecap_mdr26b);
		swingAdd(ecap_lemo6);
		ecap_mdr26a.setLocation(mmrnd(9), mmrnd(29));
		ecap_mdr26b.setLocation(mmrnd(9), mmrnd(46));
		ecap_lemo6.setLocation(mmrnd(44), mmrnd(14));
	}    
		
	public void swingPaint(Graphics g) {
		g.setColor(MuiStyle.foreColor);
		FontMetrics metrics = getFontMetrics(g.getFont());
		// Outline inset by pad: 62 − 8 = 54 wide, 70 − 8 = 62 high; the divider that follows steps
		// from 22 down to 29 and ends at 58, the outline's right edge.
		g.drawRect(mmrnd(pad), mmrnd(pad), mmrnd(62-2*pad), mmrnd(70-2*pad));	
		g.drawLine(mmrnd(pad), mmrnd(22), mmrnd(19), mmrnd(22));
		g.drawLine(mmrnd(19), mmrnd(22), mmrnd(28), mmrnd(29));
		g.drawLine(mmrnd(28), mmrnd(29), mmrnd(58), mmrnd(29));
		// Each label sits 10 below its EcapSDR child's top: 29 + 10 = 39 and 46 + 10 = 56.
		g.drawString("Base", mmrnd(28), mmrnd(39));
		g.drawString("Full", mmrnd(28), mmrnd(56));
		drawCenteredStringBelow(g, metrics, "Power", ecap_lemo6);
	}
}
