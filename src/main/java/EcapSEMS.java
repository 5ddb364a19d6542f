import java.awt.Graphics;

/**
 * EcapSEMS draws a SEMS connector.
 */

class EcapSEMS extends Ecap
{

 /** Device-dependent graphics used for drawing */
 protected EcapGraphics eg;

/**
* Creates a SEMS connector.
* @param inputee the {@link MuiInputee} for UI callbacks, or <b>null</b> if there are no callbacks wanted.
* @param margin blank area around the component in mm
* @see #EcapSEMS(MuiInputee,double,int)
*/
 public EcapSEMS(MuiInputee inputee,double margin) {
  this(inputee,margin,0);
 }

/**
* @param mode the drawing mode passed to {@link EcapGraphics#makeEG}
* @param margin the blank area around the drawing in mm
* @see EcapGraphics#makeEG
*/
 public EcapSEMS(MuiInputee inputee,double margin,int mode) {
  super(inputee,margin);
  // 5.5 by 3.0 mm, rounded up, plus one pixel so the far edges fit.
  this.eg=EcapGraphics.makeEG(mmceil(5.5)+1,mmceil(3.0)+1,mode,false);
  setSize(eg.getSize());
 }

 public void swingPaint(Graphics gfx) {
  // The bottom-right corner is cut, by at least 2 px so the cut stays visible.
  double radius=Math.max(2.0,mm(0.25));
  eg.drawThickLine(gfx,mm(0.0),mm(0.0),mm(5.5),mm(0.0),hasFocus());
  eg.drawThickLine(gfx,mm(5.5),mm(0.0),mm(5.5),mm(3.0)-radius,hasFocus());
  eg.drawThickLine(gfx,mm(5.5),mm(3.0)-radius,mm(5.5)-radius,mm(3.0),hasFocus());
  eg.drawThickLine(gfx,mm(5.5)-radius,mm(3.0),mm(0.0),mm(3.0),hasFocus());
  eg.drawThickLine(gfx,mm(0.0),mm(3.0),mm(0.0),mm(0.0),hasFocus());

  eg.drawLine(gfx,mm(1.0),mm(1.0),mm(4.5),mm(1.0));
  eg.drawLine(gfx,mm(4.5),mm(2.0),mm(4.5),mm(1.0));
  eg.drawLine(gfx,mm(4.5),mm(2.0),mm(1.0),mm(2.0));
  eg.drawLine(gfx,mm(1.0),mm(1.0),mm(1.0),mm(2.0));
  double holediam=0.200, holespace=0.700;
  // Two rows of five 0.2 mm square holes at a 0.7 mm pitch, centred at x from 1.0 to 3.8 mm and at
  // y 0.5 and 2.5 mm.
  for (int i=0; i<5; ++i) {
   eg.fillRect(gfx,mm(1+i*holespace-holediam/2),mm(0.5-holediam/2),mm(holediam),mm(holediam));
   eg.fillRect(gfx,mm(1+i*holespace-holediam/2),mm(2.5-holediam/2),mm(holediam),mm(holediam));
  }
 }

}
