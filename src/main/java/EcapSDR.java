import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * <b>EcapSDR</b> draws an SDR connector, either in face view with its pins and screw posts
 * or in plan view. Hovering over a pin shows its number.
 */

class EcapSDR extends Ecap
{

 /** Draw the plan view instead of the face view */
 static final int PLANVIEW=1;

 /** Also draw the screw posts in the plan view */
 static final int SCREWPOSTS=2;

 protected EcapGraphics eg;

 protected int pins;
 protected int options;

 /**
  * Corner cut in pixels; 0 draws square corners and skips the diagonal segments.
  */
 protected int cc=2;
 /**
  * xs is the pin pitch in mm. xe is the extra body length over a 26-pin shell: for 50 pins,
  * 0.7115*(25-13) ≈ 8.54 mm.
  */
 protected float xs=0.71153843f,xe=xs;

 protected float post1x=1.5f,post1y=1.5f,post2x=(float)(20.7+xe),post2y=1.5f,postouterdiam=(float)2.0,postinnerdiam=(float)1.25;
 protected float pindiam=(float)0.35;

 /**
  * Bounding box in device units, set only for the face view.
  */
 protected float xmin,xmax,ymin,ymax;

/**
 * Pin positions in mm, as x,y pairs.
 */
 protected float[] pinxymm;

/**
 * Pin positions in device coordinates, as x,y pairs.
 */
 protected float[] pinxy;

 /**
  * Zero-based index of the hovered pin, or -1 for none.
  */
 private int tip=-1;
 private Font font=null;

 public static double planviewHangOver=5.0;

/**
* Creates an SDR connector.
* @param inputee the {@link MuiInputee} for UI callbacks, or <b>null</b> if there are no callbacks wanted.
* @param pins the number of pins
*/
 public EcapSDR(MuiInputee inputee,int pins) {
  this(inputee,0.0,pins);
 }

/**
* @param margin blank area around the component in mm
*/
 public EcapSDR(MuiInputee inputee,double margin,int pins) {
  this(inputee,margin,0,pins);
 }

/**
* Creates the face view with screw posts; the mode is not used.
*/
 public EcapSDR(MuiInputee inputee,double margin,int mode,int pins) {
  this(inputee,margin,0,pins,false);
 }

/**
* @param planview whether to draw the plan view
*/
 public EcapSDR(MuiInputee inputee,double margin,int mode,int pins,boolean planview) {
  // Screw posts are always switched on by this constructor.
  this(inputee,margin,mode,pins,(planview?PLANVIEW:0)|SCREWPOSTS);
 }

/**
* @param mode the drawing mode passed to {@link EcapGraphics#makeEG}
* @param margin the blank area around the drawing in mm
* @param pins the number of pins
* @param options a bitwise collection of options
* @see EcapGraphics#makeEG
*/
 public EcapSDR(MuiInputee inputee,double margin,int mode,int pins,int options) {
  super(inputee,margin);
  this.pins=pins; this.options=options;

  if ((options&PLANVIEW)!=0) {
   // The plan view has a fixed size and returns before the pin arrays and mouse listener exist, so
   // it never shows pin numbers.
   this.eg=EcapGraphics.makeEG(mmceil(16)+1,mmceil(25)+1,mode,false);
   setSize(eg.getSize());
   return;
  }

  xs=0.71153843f;
  xe=xs*(pins/2-13);
  post2x=(float)(20.7+xe);

  // The box runs from the left edge of post 1 to the right edge of post 2, and is at least the 3
  // mm body tall.
  xmin=(float)mm(post1x-postouterdiam/2);
  xmax=(float)(mm(post2x-postouterdiam/2)+mm(postouterdiam)-1);
  ymin=(float)mm(0.0);
  ymax=(float)Math.max(mm(3.0),mm(post2y-postouterdiam/2)+mm(postouterdiam)-1);
  eg=EcapGraphics.makeEG(round(xmax-xmin)+1+1,round(ymax-ymin)+1,mode,true);
  setSize(eg.getSize());

  pinxymm=new float[pins*2];
  for (int i=1; i<=pins; ++i) {
   // Pins 1..pins/2 form the row at 0.95 mm and the rest the row at 2.05 mm, both starting at 6.5
   // mm. Pin 1 and pin pins/2+1 share x=6.5.
   pinxymm[(i-1)*2+0]=(float)(6.5+((i-1)%(pins/2))*xs);
   pinxymm[(i-1)*2+1]=(float)(i<=pins/2?0.95:2.05);
  }
  pinxy=new float[pins*2];
  // Device positions are precomputed for hit testing in mouseMoved. EcapGraphicsTheta keeps
  // fractional coordinates; the other graphics round their input.
  for (int i=0; i<pinxymm.length; i+=2) {
   if (eg instanceof EcapGraphicsTheta) {
    pinxy[i+0]=(float)(((EcapGraphicsTheta)eg).xd(-xmin+mm(pinxymm[i+0]),-ymin+mm(pinxymm[i+1])));
    pinxy[i+1]=(float)(((EcapGraphicsTheta)eg).yd(-xmin+mm(pinxymm[i+0]),-ymin+mm(pinxymm[i+1])));
   }
   else {
    pinxy[i+0]=eg.x(round(-xmin+mm(pinxymm[i+0])),round(-ymin+mm(pinxymm[i+1])));
    pinxy[i+1]=eg.y(round(-xmin+mm(pinxymm[i+0])),round(-ymin+mm(pinxymm[i+1])));
   }
  }
  font=findFont("Monospaced",Font.PLAIN,round(mm(3)),round(mm(3)),"26");
  addMouseMotionListener(this);
 }

 public void swingPaint(Graphics gfx) {
  gfx.setColor(foreColor());

  if ((options&PLANVIEW)!=0) {
   eg.drawThickLine(gfx,mm(5),mm(0),mm(16),mm(0),hasFocus());
   eg.drawThickLine(gfx,mm(5),mm(25),mm(16),mm(25),hasFocus());
   eg.drawThickLine(gfx,mm(5),mm(0),mm(5),mm(25),hasFocus());
   eg.drawThickLine(gfx,mm(16),mm(0),mm(16),mm(25),hasFocus());

   double[] tabx=new double[]{mm(0.4),mm(5),mm(5),mm(0.4),mm(0.0),mm(0.0)};
   double[] taby=new double[]{mm(0.0),mm(0),mm(13.5),mm(13.5),mm(13.1),mm(0.4)};
   eg.fillPolygon(gfx,0.0,mm(5.75),tabx,taby,tabx.length);
   if ((options&SCREWPOSTS)!=0) {
    double[] screwx=new double[]{mm(5.0),mm(3.0),mm(3.0),mm(2.0),mm(2.0),mm(0.5),mm(0.0),mm(0.0),mm(0.5),mm(2.0),mm(2.0),mm(3.0),mm(3.0),mm(5.0)};
    double[] screwy=new double[]{mm(0.0),mm(0.0),mm(0.5),mm(0.51),mm(0.0),mm(0.0),mm(0.25),mm(2.75),mm(3.0),mm(3.0),mm(2.5),mm(2.5),mm(3.0),mm(3.0)};
    eg.fillPolygon(gfx,0.0,mm(1.25),screwx,screwy,screwx.length);
    eg.fillPolygon(gfx,0.0,mm(21),screwx,screwy,screwx.length);
   }
   return;
  }

  // outline with corners cut by cc pixels
  eg.drawThickLine(gfx,    -xmin+mm(4.5)+cc,      -ymin+mm(0.0),    -xmin+mm(17.5+xe)-cc,   -ymin+mm(0.0),        hasFocus());
  eg.drawThickLine(gfx,    -xmin+mm(17.5+xe),     -ymin+mm(0.0)+cc, -xmin+mm(16.5+xe),      -ymin+mm(3.0)-cc,    hasFocus());
  eg.drawThickLine(gfx,    -xmin+mm(16.5+xe)-cc,  -ymin+mm(3.0),    -xmin+mm(5.5)+cc,       -ymin+mm(3.0),        hasFocus());
  eg.drawThickLine(gfx,    -xmin+mm(5.5),         -ymin+mm(3.0)-cc, -xmin+mm(4.5),          -ymin+mm(0.0)+cc,    hasFocus());
  if (cc!=0) {
   eg.drawThickLine(gfx,   -xmin+mm(17.5+xe)-cc,  -ymin+mm(0.0),    -xmin+mm(17.5+xe),      -ymin+mm(0.0)+cc,    hasFocus());
   eg.drawThickLine(gfx,   -xmin+mm(16.5+xe),     -ymin+mm(3.0)-cc, -xmin+mm(16.5+xe)-cc,   -ymin+mm(3.0),       hasFocus());
   eg.drawThickLine(gfx,   -xmin+mm(5.5)+cc,      -ymin+mm(3.0),    -xmin+mm(5.5),          -ymin+mm(3.0)-cc,    hasFocus());
   eg.drawThickLine(gfx,   -xmin+mm(4.5),         -ymin+mm(0.0)+cc, -xmin+mm(4.5)+cc,       -ymin+mm(0.0),       hasFocus());
  }
  eg.drawCircle(gfx,-xmin+mm(post1x-postouterdiam/2),-ymin+mm(post1y-postouterdiam/2),mm(postouterdiam));
  eg.drawCircle(gfx,-xmin+mm(post1x-postinnerdiam/2),-ymin+mm(post1y-postinnerdiam/2),mm(postinnerdiam));
  eg.drawCircle(gfx,-xmin+mm(post2x-postouterdiam/2),-ymin+mm(post2y-postouterdiam/2),mm(postouterdiam));
  eg.drawCircle(gfx,-xmin+mm(post2x-postinnerdiam/2),-ymin+mm(post2y-postinnerdiam/2),mm(postinnerdiam));
  // At least 3 px, so pins stay visible at small scales.
  double pinsize=Math.max(3,mm(pindiam));
  for (int i=0; i<pinxymm.length; i+=2) eg.fillCircleAtCenter(gfx,-xmin+mm(pinxymm[i+0]),-ymin+mm(pinxymm[i+1]),pinsize);

  if (tip>=0) {
   gfx.setColor(highlightColor());
   gfx.setFont(font);
   // Pins are shown numbered from 1.
   gfx.drawString(Integer.toString(tip+1),0,getSize().height-1);
  }
 }

 public void mouseMoved(MouseEvent e) {
  final Point p=e.getPoint();
  double pinsize=mm(pindiam)*2.0;
  int pinclosest=-1;
  find: for (int i=0; i<pinxymm.length; i+=2) {
   // The first pin whose square of ±2 pin diameters holds the pointer wins. The repaint below
   // happens only when the hovered pin changes.
   if (Math.abs(p.x-pinxy[i+0])<=pinsize && Math.abs(p.y-pinxy[i+1])<=pinsize) { pinclosest=i/2; break find; }
  }
  if (tip!=pinclosest) { tip=pinclosest; repaint(); }
 }

 public void mouseExited(MouseEvent e) {
  if (tip!=-1) { tip=-1; repaint(); }
 }

}
