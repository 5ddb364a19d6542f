/*
 * Draws a scaled plan view of a two-board camera interface and its connectors, selected by the
 * which string. For the -CL and -LG values, the constructor sizes an EcapGraphics canvas and
 * places the connector components as children. swingPaint then draws the board outline and a label
 * beside each child. The plain mf2280 and mf2280p values build both boards as two nested instances
 * and stack them.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIMiniMFBody extends Ecap{

protected EcapGraphics eg;
protected Font font;
protected String which;
protected int rev;
protected EcapMolex0819 ecap_sig3;
protected EcapRectangle ecap_pwr;
protected EcapSDR ecap_cl1, ecap_cl2;
protected EcapLSHM ecap_j0;
protected EcapSEMS ecap_j1;
protected PIXCIMiniMFBody ecap_clCard, ecap_lgCard;
protected EcapSipFlatHeader ecap_pocl0, ecap_pocl1;

/**
 * A which value that matches none of the strings leaves eg null and adds no children.
 */
public PIXCIMiniMFBody(String which, int rev, double scale){
  super(null, scale);
  this.which=which;
  this.rev=rev;

  Font font=findFont("Monospaced", Font.PLAIN, mmrnd(3),
    0, null);
  this.font=font;

  // The canvas height adds EcapSDR.planviewHangOver, and the outline in swingPaint starts that far
  // down, so the SDR connectors placed at y 0 can reach above the board edge.
  if(which.equals("mf2280-CL") || which.equals("mf2280p-CL")){
    eg=EcapGraphics.makeEG(1+mmceil(80), 1+mmceil(27+EcapSDR.planviewHangOver), 
      0, false);
    this.setSize(eg.getSize());

    ecap_pwr=new EcapRectangle(null, scale, 7, 7);
    ecap_pwr.setLocation(1+mmrnd(71), mmrnd(14+EcapSDR.planviewHangOver));
    swingAdd(ecap_pwr);

    ecap_cl1=new EcapSDR(null, scale, 90, 26, true);
    ecap_cl2=new EcapSDR(null, scale, 90, 26, true);
    // ecap_cl2 sits at the left (x 5.5) and ecap_cl1 at the right (x 47); the labels in swingPaint
    // depend on which field holds which position.
    ecap_cl2.setLocation(mmrnd(5.5), mmrnd(0));
    ecap_cl1.setLocation(mmrnd(47), mmrnd(0));
    swingAdd(ecap_cl1);
    swingAdd(ecap_cl2);

    ecap_j0=new EcapLSHM(null, scale); 
    ecap_j0.setLocation(mmrnd(33), mmrnd(17+EcapSDR.planviewHangOver));
    swingAdd(ecap_j0);

    if(which.equals("mf2280p-CL")){
      ecap_pocl1=new EcapSipFlatHeader(null, scale, 3, 270);
      ecap_pocl0=new EcapSipFlatHeader(null, scale, 3, 90);
      ecap_pocl0.setLocation(mmrnd(15), mmrnd(20+EcapSDR.planviewHangOver));
      ecap_pocl1.setLocation(mmrnd(56), mmrnd(20+EcapSDR.planviewHangOver));
      swingAdd(ecap_pocl1);
      swingAdd(ecap_pocl0);
    }
  }

  if(which.equals("mf2280-LG")){
    eg=EcapGraphics.makeEG(1+mmceil(80), 1+mmceil(22), 0, false);
    this.setSize(eg.getSize());

    ecap_sig3=new EcapMolex0819(null, scale, 10, 0, 3);
    ecap_sig3.setLocation(mmrnd(71), mmrnd(8));
    swingAdd(ecap_sig3);

    ecap_j0=new EcapLSHM(null, scale); 
    ecap_j0.setLocation(mmrnd(51), mmrnd(4));
    swingAdd(ecap_j0);
  }

  if(which.equals("mf2280") || which.equals("mf2280p")){
    // The child boards must exist before the canvas, because its size comes from theirs: its width
    // is the wider child, and its height is both heights plus a mmceil(10) gap.
    ecap_clCard=new PIXCIMiniMFBody(which+"-CL", rev, scale);
    ecap_lgCard=new PIXCIMiniMFBody(which+"-LG", rev, scale);

    eg=EcapGraphics.makeEG(
      Math.max(ecap_clCard.getSize().width, ecap_lgCard.getSize().width),
      ecap_clCard.getSize().height+mmceil(10)+ecap_lgCard.getSize().height,
      0, false);
    this.setSize(eg.getSize());

    swingAdd(ecap_clCard);
    swingAdd(ecap_lgCard);
    // The LG board goes at the top and the CL board under it, offset by the LG height plus the
    // same gap.
    ecap_lgCard.setLocation(mmrnd(0), mmrnd(0));
    ecap_clCard.setLocation(
      mmrnd(0), ecap_lgCard.getSize().height+mmceil(10));
  }

  if(which.equals("mf2280p-LG")){
    eg=EcapGraphics.makeEG(1+mmceil(80), 1+mmceil(22), 0, false);
    this.setSize(eg.getSize());

    ecap_j1=new EcapSEMS(null, scale, 90); 
    ecap_j1.setLocation(mmrnd(74), mmrnd(15));
    swingAdd(ecap_j1);

    ecap_j0=new EcapLSHM(null, scale); 
    ecap_j0.setLocation(mmrnd(51), mmrnd(4));
    swingAdd(ecap_j0);
  }

}

public void swingPaint(Graphics g){
  g.setColor(MuiStyle.foreColor);
  g.setFont(font);
  FontMetrics fm=getFontMetrics(font);

  // For the composite values neither branch matches, so only the child components draw the boards.
  if(which.equals("mf2280-CL") || which.equals("mf2280p-CL")){
    eg.drawThickRect(g, 
      mmrnd(0), mmrnd(0+EcapSDR.planviewHangOver), 
      mmrnd(80), mmrnd(27), true);
    drawCenteredStringBelow(g, fm, "PWR", ecap_pwr);
    // The two variants name the left and right MDR connectors in opposite ways: in mf2280-CL the
    // left one (ecap_cl2) is MDR0, in mf2280p-CL it is MDR1.
    if(which.equals("mf2280-CL")){
      drawCenteredStringBelow(g, fm, "MDR1", ecap_cl1, 0);
      drawCenteredStringBelow(g, fm, "MDR0", ecap_cl2, 0);
      drawCenteredStringBelow(g, fm, "J0", ecap_j0);
    }
    if(which.equals("mf2280p-CL")){
      drawCenteredStringBelow(g, fm, "MDR0", ecap_cl1, 0);
      drawCenteredStringBelow(g, fm, "MDR1", ecap_cl2, 0);
      drawCenteredStringBelow(g, fm, "J0 (backside)", ecap_j0);
	  // The header at x 15 is labelled PoclPWR1 and the one at x 56 PoclPWR0.
	  drawCenteredStringAbove(g, fm, "PoclPWR1", ecap_pocl0, 0);
	  drawCenteredStringAbove(g, fm, "PoclPWR0", ecap_pocl1, 0);
    }
  }

  if(which.equals("mf2280-LG") || which.equals("mf2280p-LG")){
    // The twelve lines trace one closed outline. It runs along the top, right and bottom edges
    // between x 2 and 80, then up the left edge at x 2, with two tabs stepping out to x 0 between
    // y 20.5 and 5.5 and between y 4.5 and 1.5.
    eg.drawThickLine(g, mmrnd(2), mmrnd(0), mmrnd(80), mmrnd(0), true);
    eg.drawThickLine(g, mmrnd(80), mmrnd(0), mmrnd(80), mmrnd(22), true);
    eg.drawThickLine(g, mmrnd(80), mmrnd(22), mmrnd(2), mmrnd(22), true);
    eg.drawThickLine(g, mmrnd(2), mmrnd(22), mmrnd(2), mmrnd(20.5), true);
    eg.drawThickLine(g, mmrnd(2), mmrnd(20.5), mmrnd(0), mmrnd(20.5), true);
    eg.drawThickLine(g, mmrnd(0), mmrnd(20.5), mmrnd(0), mmrnd(5.5), true);
    eg.drawThickLine(g, mmrnd(0), mmrnd(5.5), mmrnd(2), mmrnd(5.5), true);
    eg.drawThickLine(g, mmrnd(2), mmrnd(5.5), mmrnd(2), mmrnd(4.5), true);
    eg.drawThickLine(g, mmrnd(2), mmrnd(4.5), mmrnd(0), mmrnd(4.5), true);
    eg.drawThickLine(g, mmrnd(0), mmrnd(4.5), mmrnd(0), mmrnd(1.5), true);
    eg.drawThickLine(g, mmrnd(0), mmrnd(1.5), mmrnd(2), mmrnd(1.5), true);
    eg.drawThickLine(g, mmrnd(2), mmrnd(1.5), mmrnd(2), mmrnd(0), true);
    // A filled circle is centred on the right edge at mid height, y 11 of 22.
    eg.fillCircleAtCenter(g, mmrnd(80), mmrnd(11), mmrnd(4));

    if(which.equals("mf2280-LG")){
      drawCenteredStringBelow(g, fm, "J0", ecap_j0);
      drawCenteredStringLeft(g, fm, "P1", ecap_sig3, 0);
    }
    if(which.equals("mf2280p-LG")){
      drawCenteredStringAbove(g, fm, "J1", ecap_j1);
      drawCenteredStringAbove(g, fm, "J0", ecap_j0);
    }
  }
}

}   // class PIXCIMiniMFBody
