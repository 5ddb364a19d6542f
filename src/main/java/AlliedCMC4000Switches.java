/*
 * Draws a device faceplate inside an Ecap component. The constructor sizes the component and
 * places four MDR connectors in a row, with a control connector above the second one. swingPaint
 * then draws a chamfered outline and text labels positioned relative to those child widgets. Every
 * child gets the same hmmpp value as the parent, and all coordinates go through mmrnd in the same
 * units.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class AlliedCMC4000Switches extends Ecap
{
EcapBNC ecap_bnc1, ecap_bnc2;
EcapMDR ecap_3mmdr26a, ecap_3mmdr26b, ecap_3mmdr26c, ecap_3mmdr26d;
EcapDB2NB ecap_control;
/**
 * Inset of the outline from the top-left corner. The far edges are fixed at 84 and 74, which equal
 * 80 + pad and 70 + pad, so changing pad alone moves only the near edges.
 */
final int pad = 4;

	public AlliedCMC4000Switches(double hmmpp)
	{
	  super(hmmpp);
	  
	  setSize(mmrnd(88.0), mmrnd(78.0));
	  
	  ecap_3mmdr26a = new EcapMDR(null, hmmpp, 90, 26, true);
	  ecap_3mmdr26b = new EcapMDR(null, hmmpp, 90, 26, true);
	  ecap_3mmdr26c = new EcapMDR(null, hmmpp, 90, 26, true);
	  ecap_3mmdr26d = new EcapMDR(null, hmmpp, 90, 26, true);
	  ecap_control = new EcapDB2NB(null, 15, hmmpp, 90);

	  swingAdd(ecap_3mmdr26a);
	  swingAdd(ecap_3mmdr26b);
	  swingAdd(ecap_3mmdr26c);
	  swingAdd(ecap_3mmdr26d);
	  swingAdd(ecap_control);
	  // Connectors sit at x 11, 29, 54 and 72 on one row at y 22. The control connector is at y 7,
	  // directly over the second connector.
	  ecap_3mmdr26a.setLocation(mmrnd(11.0), mmrnd(22.0));
	  ecap_3mmdr26b.setLocation(mmrnd(29.0), mmrnd(22.0));
	  ecap_3mmdr26c.setLocation(mmrnd(54.0), mmrnd(22.0));
	  ecap_3mmdr26d.setLocation(mmrnd(72.0), mmrnd(22.0));
	  ecap_control.setLocation(mmrnd(29.0), mmrnd(7.0));
	}
	
	public void swingPaint(Graphics g)
	{
	  g.setColor(MuiStyle.foreColor);
	  FontMetrics fm = getFontMetrics(g.getFont());
	  // Corner cut size. The outline is the rectangle from (4,4) to (84,74) with each corner cut
	  // by 2.5; for example, the left edge runs from y 6.5 to 71.5. It is drawn as eight segments
	  // going down the left side, along the bottom, up the right side and back along the top.
	  final double sk = 2.5;
	  g.drawLine(mmrnd(0.0+pad), mmrnd(0+sk+pad), mmrnd(0.0+pad), mmrnd(70-sk+pad));
	  g.drawLine(mmrnd(0.0+pad), mmrnd(70-sk+pad), mmrnd(0+sk+pad), mmrnd(74.0));
	  g.drawLine(mmrnd(0+sk+pad), mmrnd(74.0), mmrnd(80-sk+pad), mmrnd(74.0));
	  g.drawLine(mmrnd(80-sk+pad), mmrnd(74.0), mmrnd(84.0), mmrnd(70-sk+pad));
	  g.drawLine(mmrnd(84.0), mmrnd(70-sk+pad), mmrnd(84.0), mmrnd(0+sk+pad));
	  g.drawLine(mmrnd(84.0), mmrnd(0+sk+pad), mmrnd(80-sk+pad), mmrnd(0.0+pad));
	  g.drawLine(mmrnd(80-sk+pad), mmrnd(0.0+pad), mmrnd(0+sk+pad), mmrnd(0.0+pad));
	  g.drawLine(mmrnd(0+sk+pad), mmrnd(0.0+pad), mmrnd(0.0+pad), mmrnd(0+sk+pad));
	  
	  // Each connector gets a name above it and two labels below, passed with 0 and 1 as the last
	  // argument. Connectors a and c read Full and b and d read Base; a and b read ChanA, and c
	  // and d read ChanB.
	  drawCenteredStringAbove(g, fm, "O1", ecap_3mmdr26a);
	  drawCenteredStringAbove(g, fm, "O2", ecap_3mmdr26b);
	  drawCenteredStringAbove(g, fm, "O3", ecap_3mmdr26c);
	  drawCenteredStringAbove(g, fm, "O4", ecap_3mmdr26d);
	  drawCenteredStringBelow(g, fm, "Base", ecap_3mmdr26b,0);
	  drawCenteredStringBelow(g, fm, "Full", ecap_3mmdr26a,0);
	  drawCenteredStringBelow(g, fm, "Base", ecap_3mmdr26d,0);
	  drawCenteredStringBelow(g, fm, "Full", ecap_3mmdr26c,0);
	  drawCenteredStringBelow(g, fm, "ChanA", ecap_3mmdr26b,1);
	  drawCenteredStringBelow(g, fm, "ChanA", ecap_3mmdr26a,1);
	  drawCenteredStringBelow(g, fm, "ChanB", ecap_3mmdr26c,1);
	  drawCenteredStringBelow(g, fm, "ChanB", ecap_3mmdr26d,1);
	}
	
	
}
