/*
 * Draws a plan view of a capture board as a Swing canvas. The constructor sizes an offscreen
 * EcapGraphics, builds the connector components and places them as children. swingPaint then draws
 * the board outline and text labels around those children. The which field chooses between the
 * full board (0) and a narrower outline that keeps only the two MDR connectors and their two
 * three-pin headers. Positions go through mmrnd or mmceil and are offset by
 * EcapMDR.planviewHangOver, which leaves room left of the outline for the MDR connectors placed at
 * x 0.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
This class implements drawings of the PIXCIE4TX2 device.
*/

class PIXCIE4TX2Body extends Ecap
{
/**
 * Offscreen graphics whose size also becomes this canvas's size; swingPaint calls its drawing
 * helpers with the Graphics it is given.
 */
protected EcapGraphics eg;

protected Font font;
protected Font font2;

protected EcapMDR ecap_cl1;
protected EcapMDR ecap_cl2;
protected EcapRectangle ecap_sw1;
protected EcapTipHeader ecap_pocl1;
protected EcapTipHeader ecap_pocl2;
protected EcapSipHeader ecap_pwr;
protected EcapDipHeader ecap_sig1;
protected EcapDipHeader ecap_sig2;
protected EcapRectangle ecap_usb1;
protected EcapRectangle ecap_usb2;
protected EcapRectangle ecap_hdmi;
protected EcapRectangle ecap_ethernet;
protected EcapCircle ecap_led;



  /** Which variant to draw; 0 is the full board. */    
  protected int which;



/**
 * Defaults to scale 2.0 and the full-board variant.
 */
public PIXCIE4TX2Body()
{
  this(2.0);
}

public PIXCIE4TX2Body( double scalevalue )
{
  this( 0, scalevalue );
}

/**
 * w selects the variant: 0 is the full board and any other value gives the reduced outline.
 * scalevalue goes to the superclass and to each child component, multiplied by 2/2.54 for the two
 * pocl headers.
 */
public PIXCIE4TX2Body( int w, double scalevalue )
{
  super( null, scalevalue );

  which = w;


  // Generic font for labels.
  font = findFont( 
    "Monospaced", Font.PLAIN, mmrnd(3.5), 
    0, (String)null 
    );

  // Smaller font for extra labels.
  font2 = findFont( 
    "Monospaced", Font.PLAIN, mmrnd(3.0), 
    0, (String)null 
    );


  // Make an offscreen image.
  // Use same size as this canvas to enforce consistency.
  if( which== 0 ) {
    // Width is the 115 outline width plus planviewHangOver and height is the 114 outline height,
    // each rounded up by mmceil with one extra pixel, so an outline starting at x =
    // planviewHangOver fits inside.
    eg = EcapGraphics.makeEG(
      mmceil( 115 + EcapMDR.planviewHangOver )+1,
      mmceil( 114)+1,      0, false );
  }
  else {
    eg = EcapGraphics.makeEG(
      mmceil( 38 + EcapMDR.planviewHangOver )+1,
      mmceil( 87)+1,      0, false );
  }
  // Matching the canvas to the image keeps both on the same coordinates.
  setSize( eg.getSize() );




  // All thirteen components are built for both variants. The non-zero variant adds and places only
  // the two MDR connectors and the two pocl headers, so the rest stay unplaced and unlabeled.
  ecap_cl1 = new EcapMDR(null, scalevalue, 0, 26 , true, true  );
  ecap_cl2 = new EcapMDR(null, scalevalue, 0, 26 , true, true  );
  ecap_sw1 = new EcapRectangle(null, scalevalue, 8, 3 );
  ecap_pocl1= new EcapTipHeader(null, scalevalue * 2/2.54, 3, 90); 
  ecap_pocl2= new EcapTipHeader(null, scalevalue * 2/2.54, 3, 90); 
  ecap_pwr= new EcapSipHeader(null, scalevalue, 2, 0); 
  ecap_sig1= new EcapDipHeader(null, scalevalue,10, 0); 
  ecap_sig2= new EcapDipHeader(null, scalevalue,10, 0); 
  ecap_usb1= new EcapRectangle(null, scalevalue, 7, 6 );
  ecap_usb2= new EcapRectangle(null, scalevalue, 12, 14 );
  ecap_hdmi= new EcapRectangle(null, scalevalue, 15, 9 );
  ecap_led = new EcapCircle(null, scalevalue, 2, true );
  ecap_ethernet = new EcapRectangle(null, scalevalue, 30 , 16 );

  swingAdd(ecap_cl1);
  swingAdd(ecap_cl2);
  swingAdd(ecap_pocl1);
  swingAdd(ecap_pocl2);
  if( which== 0 ) {
    swingAdd(ecap_sw1);
    swingAdd(ecap_pwr);
    swingAdd(ecap_sig1);
    swingAdd(ecap_sig2);
    swingAdd(ecap_led);
    swingAdd(ecap_usb1);
    swingAdd(ecap_usb2);
    swingAdd(ecap_hdmi);
    swingAdd(ecap_ethernet);


    ecap_sig1.setLocation(mmrnd(41+EcapMDR.planviewHangOver)+1,mmrnd(7 ));
    ecap_sig2.setLocation(mmrnd(52+EcapMDR.planviewHangOver)+1,mmrnd(7 ));
    ecap_sw1.setLocation(mmrnd(46+EcapMDR.planviewHangOver)+1,mmrnd(75));
    ecap_pwr.setLocation(mmrnd(9+EcapMDR.planviewHangOver)+1,mmrnd(90));
    // Each right-side x is 115 + planviewHangOver minus the first size value given to that
    // rectangle (7, 12, 15, 30), so each part ends at the outline's right edge; for example usb1
    // starts at 108 + planviewHangOver.
    ecap_usb1.setLocation(mmrnd(115+EcapMDR.planviewHangOver-7),mmrnd(52));
    ecap_usb2.setLocation(mmrnd(115+EcapMDR.planviewHangOver-12),mmrnd(65));
    ecap_hdmi.setLocation(mmrnd(115+EcapMDR.planviewHangOver-15),mmrnd(33));
    ecap_ethernet.setLocation(mmrnd(115+EcapMDR.planviewHangOver-30),mmrnd(89));
    ecap_led.setLocation(mmrnd(65+EcapMDR.planviewHangOver),mmrnd(95));
  }

  // These four are placed after the branch because both variants show them: the MDR connectors sit
  // at x near 0, left of the outline, and each pocl header sits 15 past the hang-over offset
  // beside its connector.
  ecap_cl1.setLocation(mmrnd(0)+1,mmrnd(5 ));
  ecap_cl2.setLocation(mmrnd(0)+1,mmrnd(47));
  ecap_pocl1.setLocation(mmrnd(15+EcapMDR.planviewHangOver)+1,mmrnd(10 ));
  ecap_pocl2.setLocation(mmrnd(15+EcapMDR.planviewHangOver)+1,mmrnd(50 ));

}

/**
 * Text takes the current color, so the order of setColor calls and label calls decides each
 * label's color.
 */
public void swingPaint( Graphics g )
{
  g.setColor( MuiStyle.foreColor);
  g.setFont( font2);
  FontMetrics fm = getFontMetrics( font2 );

  // The pocl labels use the smaller font2; FontMetrics is fetched again after each font switch so
  // that centering uses the matching widths.
  drawCenteredStringBelow(g, fm, "gnd/pocl", ecap_pocl1);
  drawCenteredStringBelow(g, fm, "gnd/pocl", ecap_pocl2);

  g.setFont( font);
  fm = getFontMetrics( font );

  // The upper connector cl1 (y 5) is labeled J2 and the lower one, cl2 (y 47), is labeled J1.
  drawCenteredStringBelow(g, fm, "J2", ecap_cl1);
  drawCenteredStringBelow(g, fm, "J1", ecap_cl2);

  if( which== 0 ) {
    // Complete board outline.
    eg.drawThickRect( g, mmrnd(0+EcapMDR.planviewHangOver)  , mmrnd(0)  , mmrnd(115), mmrnd(114), true  );
  
    // Cover up section that sticks out.
    eg.fillRect(g,mmrnd(115+EcapMDR.planviewHangOver-49),mmrnd(0),mmrnd(49),mmrnd(87));

    drawCenteredStringBelow(g, fm, "SW1", ecap_sw1);
    drawCenteredStringBelow(g, fm, "PWR", ecap_pwr);
    drawCenteredStringBelow(g, fm, "P1", ecap_sig1);
    drawCenteredStringBelow(g, fm, "P2", ecap_sig2);
    drawCenteredStringBelow(g, fm, "Gbit Ethernet", ecap_ethernet);
    drawCenteredStringBelow(g, fm, "run", ecap_led);

    // The earlier fillRect painted x from 66 + planviewHangOver to the right edge and y from 0 to
    // 87 in foreColor. The USB and hdmi parts lie inside that block, so their labels switch to
    // backColor to stay visible, while Ethernet at y 89 lies below it.
    g.setColor(MuiStyle.backColor);

    drawCenteredStringBelow(g, fm, "USB 2.0 micro AB", ecap_usb1);
    drawCenteredStringBelow(g, fm, "USB 3.0 A", ecap_usb2);
    drawCenteredStringBelow(g, fm, "hdmi", ecap_hdmi);
  }
  else {
    // Complete board outline.
    eg.drawThickRect( g, mmrnd(0+EcapMDR.planviewHangOver)   , mmrnd(0)  , mmrnd(38) , mmrnd(87), true  );
  }

}

} // class PIXCIE4TX2Body
