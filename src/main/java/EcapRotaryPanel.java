import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * <b>EcapRotaryPanel</b> implements a rotary range selector.
 * <p>
 * The script command name is "EcapRotaryPanel" and the syntax is:
 * <pre>
 *     "EcapRotaryPanel" &lt;scriptlabel&gt; &lt;setting-0-based&gt;
 * </pre>
 */

class EcapRotaryPanel extends Ecap implements MuiScriptListener, KeyListener
{
 /**
  * Number of settings; the constructor requires it to equal labels.length.
  */
 protected int N;
 protected String[] labels;
 protected int outerCircleRadius, innerCircleRadius;
 protected int currentSetting;
 protected double arcused;
 /**
  * Unrotated pointer template in pixels, pointing along +x; the constructor rescales some points
  * to the inner radius.
  */
 protected int[] polyX=new int[]{mmrnd(-1.0),mmrnd(2.5),mmrnd(-1.0),mmrnd(-1.0)};
 protected int[] polyY=new int[]{mmrnd( 1.0),mmrnd(0.0),mmrnd(-1.0),mmrnd(1.0)};
 /**
  * Holds the rotated screen points, rewritten on every paint from polyX and polyY.
  */
 protected Polygon poly=new Polygon(polyX,polyY,polyX.length);
 protected String scriptlabel;
 protected boolean showstate;
 protected Font font;
 protected int maxlabelwidth=0, labelheight=0;

/**
* Constructs a rotary switch panel.
*
* @param inputee the {@link MuiInputee} to be notified when the value changes, or <b>null</b> (e.g., if the panel is to be controlled using scripts only).
* @param scriptlabel the label with which this component can be accessed while running a script
* @param n is the number of switch settings
* @param labels holds a label for each setting
* @param margin of the component margin in mm
* @param innerRadius radius of the inner circle
* @param outerRadius radius of the outer circle (scales of the panel)
* @param arc angle in radians which the panel will use between 0 and 2pi
* @param showstate whether the current setting is highlighted and can be changed
*/
 public EcapRotaryPanel(MuiInputee inputee,String scriptlabel,int n,String[] labels,double margin,double innerRadius,double outerRadius,double arc,boolean showstate) {
  super(inputee,margin);
  this.scriptlabel=scriptlabel;
  this.showstate=showstate;
  this.outerCircleRadius=mmrnd(outerRadius);
  this.innerCircleRadius=mmrnd(innerRadius);
  this.currentSetting=0;
  this.N=n;
  this.labels=labels;
  this.arcused=arc;
  // Checked before the label loops, which index labels up to N-1.
  if (N!=labels.length) throw new IllegalArgumentException();
  // Sparse means no two non-empty labels are neighbours, with the first and last counting as
  // neighbours. All-empty labels count as sparse.
  boolean sparse=true;
  for (int i=0; i<labels.length; ++i) {
   if (labels[i].length()==0) continue;
   if (labels[i>0?i-1:labels.length-1].length()>0 || labels[(i+1)%labels.length].length()>0) { sparse=false; break; }
  }
  // Font estimate: the arc's share of the diameter shared among N/2 label rows. For radius 100 px,
  // a full circle and N=10: round(200/(1.25*5)) = 32. When sparse, the rows halve (5/2=2), giving
  // 80.
  int estimatelabelheight=N/2;
  double estimatedlabelmaxwidth=2*outerCircleRadius*(arc/2/Math.PI);
  if (sparse) estimatelabelheight/=2;
  font=findFont("Monospaced",Font.PLAIN,round(estimatedlabelmaxwidth/(1.25*estimatelabelheight)),0,null);
  maxlabelwidth=0;
  FontMetrics metrics=getFontMetrics(font);
  for (int i=0; i<n; ++i) maxlabelwidth=Math.max(maxlabelwidth,metrics.stringWidth(labels[i]));
  // One space of gap, matching the offset paint leaves between scale and label.
  maxlabelwidth+=metrics.stringWidth(" ");
  labelheight=metrics.getAscent();
  // Room for labels on both sides and for label lines above and below the dial.
  setSize(outerCircleRadius*2+maxlabelwidth*2+1,outerCircleRadius*2+labelheight*3+1);
  // The pointer scales with the inner circle: its tip sits at 7/8 of the inner radius and its base
  // spans 5/8 above and below.
  polyX[1]=innerCircleRadius*7/8; polyY[0]=polyY[3]=innerCircleRadius*5/8; polyY[2]=-innerCircleRadius*5/8;
  // Enter-key stepping is only wired up when there is an inputee.
  if (inputee!=null) addKeyListener(this);
 }

/**
 * Sets the current selection.
 *
 * @param n the zero-based setting number in the range [0,N-1]
 * @see #getSwitch()
 */
 public void setSwitch(int n) { currentSetting=n; repaint(); }

/**
 * Gets the current selection.
 *
 * @return an integer in the range [0,n-1], with 0 being the first setting and n-1 the last
 * @see #setSwitch(int)
 */
 public int getSwitch() { return currentSetting; }

 /**
  * Angle of setting i, centred on straight up (screen y grows downward). Only an exact 2*Math.PI
  * arc spaces by N, so the last mark does not land on the first. Any other arc spaces by N-1, so
  * the settings reach both ends. For arc=PI and N=5 the marks run from -PI to 0 in steps of PI/4.
  */
 private double angleOf(int i) {
  return arcused==2*Math.PI?-Math.PI/2-arcused/2+i*arcused/(N-0):-Math.PI/2-arcused/2+i*arcused/(N-1);
 }

 /**
  * Inverse of angleOf, returning a fractional setting. The input from atan2 lies in [-PI,PI], so
  * one wrap either way brings it into [0,2*PI).
  */
 private double settingOf(double angle) {
  angle+=(Math.PI/2+arcused/2);
  if (angle<0) angle+=2*Math.PI;
  if (angle>=2*Math.PI) angle-=2*Math.PI;
  return arcused==2*Math.PI?angle/(arcused/(N-0)):angle/(arcused/(N-1));
 }

 public void swingPaint(Graphics gfx) {
  Dimension size=getSize();
  gfx.setColor(foreColor());
  gfx.drawOval(size.width/2-outerCircleRadius,size.height/2-outerCircleRadius,2*outerCircleRadius,2*outerCircleRadius);
  gfx.drawOval(size.width/2-innerCircleRadius,size.height/2-innerCircleRadius,2*innerCircleRadius,2*innerCircleRadius);

  for (int i=0; i<N; ++i) {
   double angle=angleOf(i);
   if (i==currentSetting && showstate) gfx.setColor(backColor().brighter()); else gfx.setColor(foreColor());
   gfx.drawLine(size.width/2+(int)(innerCircleRadius*Math.cos(angle)),size.height/2+(int)(innerCircleRadius*Math.sin(angle)),size.width/2+(int)(outerCircleRadius*Math.cos(angle)),size.height/2+(int)(outerCircleRadius*Math.sin(angle)));
  }
  if (showstate) gfx.setColor(backColor().brighter()); else gfx.setColor(foreColor());
  for (int i=0; i<poly.npoints; ++i) {
   // Subtracting the rotated point from the centre turns the rotation by angle-PI into a rotation
   // by the setting's angle, so the tip points at the current setting.
   double theta=angleOf(currentSetting)-Math.PI;
   double phi=Math.atan2(polyY[i],polyX[i]);
   double rho=Math.sqrt(polyX[i]*polyX[i]+polyY[i]*polyY[i]);
   poly.xpoints[i]=size.width/2-(int)(rho*Math.cos(theta+phi));
   poly.ypoints[i]=size.height/2-(int)(rho*Math.sin(theta+phi));
  }
  gfx.fillPolygon(poly);
  gfx.setColor(foreColor());
  gfx.setFont(font);
  FontMetrics metrics=gfx.getFontMetrics();
  for (int i=0; i<N; ++i) {
   double angle=angleOf(i);
   int x=size.width/2+(int)(outerCircleRadius*Math.cos(angle));
   int y=size.height/2+(int)(outerCircleRadius*Math.sin(angle));
   // A mark exactly on the vertical centre line gets its label centred on the top line.
   if (x==size.width/2) {
    gfx.drawString(labels[i],size.width/2-metrics.stringWidth(labels[i])/2,labelheight);
   }
   else if (i<N/2) {
    gfx.drawString(labels[i],x-metrics.stringWidth(" ")-metrics.stringWidth(labels[i]),y);
   }
   else if (i>=N/2) {
    gfx.drawString(labels[i],x+metrics.stringWidth(" "),y);
   }
  }
  // Focus is shown as two extra rings just inside the outer circle.
  if (hasFocus()) {
   gfx.drawOval(size.width/2-outerCircleRadius+1,size.height/2-outerCircleRadius+1,2*outerCircleRadius-2,2*outerCircleRadius-2);
   gfx.drawOval(size.width/2-outerCircleRadius+2,size.height/2-outerCircleRadius+2,2*outerCircleRadius-4,2*outerCircleRadius-4);
  }
 }

 public void mousePressed(MouseEvent e) {
  if (!showstate) return;
  Dimension size=getSize(); final Point p=e.getPoint();
  double rscreen=MathX.hypot(p.x-size.width/2,p.y-size.height/2);
  int pos=currentSetting;
  // A click inside the inner circle steps one setting forward. A click between the circles snaps
  // to the nearest mark. Clicks outside, or in the unused gap of a partial arc, change nothing.
  if (rscreen<=innerCircleRadius) { ++pos; }
  else if (rscreen<=outerCircleRadius) {
   double x=settingOf(Math.atan2(p.y-size.height/2,p.x-size.width/2));
   if (x>=0 && x<=N-1) pos=(int)Math.round(x);
  }
  if (currentSetting!=pos) {
   // Stepping past the last setting wraps to 0.
   if (pos>N-1) pos-=N;
   if (pos<0) pos=0;
   currentSetting=pos;
   if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
   final MuiScriptRecorder sr=MuiSystem.theScriptRecorder;
   if (sr!=null && scriptlabel!=null) sr.post(this,codeEcapRotaryPanel,scriptlabel,new RefIntVar(currentSetting));
   repaint();
  }
 }

 static final String codeEcapRotaryPanel="EcapRotaryPanel";

 /**
  * Returns -2 when the tag or label does not name this component, -1 for bad or out-of-range
  * arguments, 0 when the panel is display-only, and 1 once applied. Does not post to the script
  * recorder.
  */
 public int applyToComponent(String tagname,String label,int searchspec,Object[] args,int nargs) {
  if (!tagname.equals(codeEcapRotaryPanel)) return -2;
  if (!StringX.fudgeEquals(label,scriptlabel,searchspec)) return -2;
  if (nargs>=1 && args[0] instanceof RefFlint) {
   int i=(int)((RefFlint)args[0]).getLong();
   if (i<0 || i>=N) return -1;
   if (!showstate) return 0;
   setSwitch(i);
   if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
   return 1;
  }
  return -1;
 }

 /**
  * Enter steps one setting forward and wraps after the last, only when this panel is both the
  * source and focused.
  */
 public void keyPressed(KeyEvent e) {
  if (e.getKeyCode()!=KeyEvent.VK_ENTER || !e.getSource().equals(this) || !hasFocus()) return;
  int pos=currentSetting+1;
  if (pos>N-1) pos-=N;
  if (pos<0) pos=0;
  currentSetting=pos;
  if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
  final MuiScriptRecorder sr=MuiSystem.theScriptRecorder;
  if (sr!=null && scriptlabel!=null) sr.post(this,codeEcapRotaryPanel,scriptlabel,new RefIntVar(currentSetting));
  repaint();
 }

 public void keyTyped(KeyEvent e) {}
 public void keyReleased(KeyEvent e) {}

}
