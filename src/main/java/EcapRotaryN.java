/*
 * Draws a compact full-circle dial with fixed radii, one character label per position placed
 * clockwise from the top, and a pointer polygon aimed at the current setting. Painting and mouse
 * hit-testing share the convention that position i sits i*360/N degrees past straight up. Mouse
 * clicks, Enter presses and script playback set currentSetting, notify notifee and repaint. User
 * input is also posted to the script recorder when a label was given.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class EcapRotaryN extends Ecap implements MuiScriptListener, KeyListener {
  protected int N;
  protected char[] labels;
  protected int outerCircleRadius;
  protected int innerCircleRadius;
  protected int numberCircleRadius;
  protected int currentSetting;
  /**
   * Pointer outline with its tip on the positive x axis; swingPaint rotates these values into poly
   * on every paint.
   */
  protected int[] polyX={mmrnd(-1), mmrnd(2.5), mmrnd(-1), mmrnd(-1)}, polyY={mmrnd(+1), 0, mmrnd(-1), mmrnd(+1)};
  protected Polygon poly=new Polygon(polyX,polyY,polyX.length);
  protected String scriptlabel;
  protected boolean showstate;
  protected Font font;

  static final String codeEcapRotaryN="EcapRotaryN";

  public EcapRotaryN(MuiInputee i, String label, int N, char[] labels, double size, boolean showstate) {
    super(i,size);
    scriptlabel=label;
    this.showstate=showstate;
    this.outerCircleRadius=mmrnd(6);
    this.innerCircleRadius=mmrnd(2.5);
    // Labels sit on a circle slightly outside the midpoint between hub and rim.
    this.numberCircleRadius=(outerCircleRadius+innerCircleRadius+mmrnd(0.5))/2;
    currentSetting=0;
    this.N=N;
    this.labels=labels;
    setSize(outerCircleRadius*2+1,outerCircleRadius*2+1);
    // The size bounds come from 80% of the ring width, with "0" passed as the sample text.
    font=findFont(Font.MONOSPACED, Font.PLAIN, round((outerCircleRadius-innerCircleRadius)*0.8), round((outerCircleRadius-innerCircleRadius)*0.8), "0");
    if (i!=null) addKeyListener(this);
  }

  public EcapRotaryN(MuiInputee i, int N, char[] labels, double size, boolean showstate) {
    // Without a script label, input on this dial is never posted to the recorder.
    this(i,null,N,labels,size,showstate);
  }

  /**
   * Defaults to size 0 with the state shown.
   */
  public EcapRotaryN(MuiInputee i, int N, char[] labels) {
    this(i,N,labels,0,true); // show state
  }

  public void setSwitch(int i) {
    currentSetting=i;
    repaint();
  }

  public int getSwitch() {
    return currentSetting;
  }

  public void swingPaint(Graphics g) {
    Dimension d=getSize();
    g.setFont(font);
    FontMetrics fm=g.getFontMetrics();

    g.setColor(foreColor());
    g.drawOval(d.width/2-outerCircleRadius,d.height/2-outerCircleRadius,outerCircleRadius*2,outerCircleRadius*2);
    g.drawOval(d.width/2-innerCircleRadius,d.height/2-innerCircleRadius,innerCircleRadius*2,innerCircleRadius*2);
    if (hasFocus())
      g.drawOval(d.width/2-outerCircleRadius-2,d.height/2-outerCircleRadius-2,outerCircleRadius*2+4,outerCircleRadius*2+4);

    for (int i=0;i<N;i++) {
      // The -cos/-sin placement below turns 90° into straight up and larger angles clockwise; with
      // N=4, setting 1 (180°) lands at the right.
      double angle=MathX.toRadians(i*(360.0/N)+90); // initial angle starts "up"
      if (i==currentSetting && showstate) g.setColor(backColor().brighter());
      else                                g.setColor(foreColor());
      // Centres the character horizontally, nudged one pixel right, and lowers the baseline by a
      // third of the line height so the glyph sits on the circle.
      g.drawChars(labels,i,1, 1+d.width/2-fm.charWidth(labels[i])/2-(int)(numberCircleRadius*Math.cos(angle)),
                  d.height/2+fm.getHeight()/3-(int)(numberCircleRadius*Math.sin(angle)));
    }

    if (showstate) g.setColor(backColor().brighter());
    else g.setColor(foreColor());
    for (int i=0;i<poly.npoints;i++) {
      // Same mapping as the labels, so the tip at angle 0 ends up over the current label.
      double offset=MathX.toRadians(currentSetting*(360.0/N)+90); // initial angle starts "up"
      double a=Math.atan2(polyY[i],polyX[i]);
      double l=Math.sqrt(polyX[i]*polyX[i]+polyY[i]*polyY[i]);
      poly.xpoints[i]=d.width/2-(int)(l*Math.cos(a+offset));
      poly.ypoints[i]=d.height/2-(int)(l*Math.sin(a+offset));
    }
    g.fillPolygon(poly);
  }

  public void mousePressed(MouseEvent e) {
    if (!showstate) return;
    Dimension d=getSize();
    Point p=e.getPoint();

    double dfromcenter=MathX.hypot(p.x-d.width/2,p.y-d.height/2);
    // Effectively rejects only clicks beyond the outer rim, since the hub is the smaller circle.
    if (dfromcenter>innerCircleRadius && dfromcenter>outerCircleRadius) return;
    int temppos=currentSetting;
    if (dfromcenter<=innerCircleRadius) {
      // +1 "scroll" wheel
      temppos++;
    } else {
      // atan2 gives -90° at the top, so adding 90 makes the top zero and rounding picks the
      // nearest label; with N=8, a click up-left at -135° gives -1, which wraps to 7 below.
      temppos=(int)Math.round((MathX.toDegrees(Math.atan2(p.y-d.height/2,p.x-d.width/2))+90.0)/(360.0/N));
    }
    // Unlike the arc switch, every accepted click notifies and records, even when the setting is
    // unchanged.
    if (temppos>N-1) temppos-=N;
    if (temppos<0) temppos+=N;
    currentSetting=temppos;
    if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
    MuiScriptRecorder that=MuiSystem.theScriptRecorder;
    if (that!=null && scriptlabel!=null) { // only record if it is a named component with a non-null label
      that.post(this,codeEcapRotaryN,scriptlabel,new RefIntVar(currentSetting));
    }
    repaint();
  }

  /**
   * Playback uses the same return codes as the arc switch: -2 declines, -1 rejects a bad argument,
   * 0 accepts without change when showstate is off, and 1 applies and notifies.
   */
  public int applyToComponent(String label, String command, int fuzz, Object[] args, int numArgs) {
    // here is where this component implements recorded command playback
    if (!label.equals(codeEcapRotaryN)) return -2; // decline: not the right kind of component in the id(label)
    if (!StringX.fudgeEquals(command,scriptlabel,fuzz)) return -2; // decline: name is different
    if (numArgs<1 || !(args[0] instanceof RefFlint)) return -1; // fail: command applies to this component but args bad
    int i=(int)((RefFlint)args[0]).getLong();
    if (i<0 || i>=N) return -1;
    if (!showstate) return 0; // succeeded but needed no visual update
    setSwitch(i);
    if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
    return 1; // succeeded and required a visual update
  }

  /**
   * Enter on the focused dial steps to the next position, wrapping to 0 after N-1.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode()==KeyEvent.VK_ENTER && e.getSource().equals(this) && hasFocus()) {
      int temppos=currentSetting+1;
      if (temppos>N-1) temppos-=N;
      if (temppos<0) temppos+=N;
      currentSetting=temppos;
      if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
      MuiScriptRecorder that=MuiSystem.theScriptRecorder;
      if (that!=null && scriptlabel!=null) { // only record if it is a named component with a non-null label
        that.post(this,codeEcapRotaryN,scriptlabel,new RefIntVar(currentSetting));
      }
      repaint();
    }
  }

  public void keyTyped(KeyEvent e) {}
  public void keyReleased(KeyEvent e) {}
}
