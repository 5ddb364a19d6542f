/*
 * Draws a rotary selector whose N positions are spread over an arc of arcused radians centred on
 * straight up. A text label sits beside each tick, and a pointer polygon aims at the current
 * setting. The constructor sizes the font and the component from the labels and radii. angleOf
 * maps a setting to a screen angle for painting, and settingOf inverts it for mouse hits. Mouse
 * clicks, Enter presses and script playback all update currentSetting, call notifee.muiAction and
 * repaint; only user input is posted to the script recorder.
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

// A rotary switch with text labels around an arc
class EcapRotaryFP extends Ecap implements MuiScriptListener, KeyListener {
  protected int N;
  protected String[] labels;
  protected int outerCircleRadius, innerCircleRadius;
  protected int currentSetting; // setting the knob is pointing at
  protected double arcused; // arc to put positions into
  /**
   * Pointer outline in local coordinates with its tip on the positive x axis; the constructor
   * rescales it to the hub, and swingPaint rotates these arrays into poly on every paint.
   */
  protected int[] polyX={mmrnd(-1), mmrnd(2.5), mmrnd(-1), mmrnd(-1)}, polyY={mmrnd(+1), mmrnd(0), mmrnd(-1), mmrnd(+1)};
  protected Polygon poly=new Polygon(polyX,polyY,polyX.length);
  protected String scriptlabel;
  protected boolean showstate;
  protected Font font=new Font("Monospaced",Font.PLAIN,8);
  protected int maxlabelwidth=0, labelheight=0;

  static final String codeEcapRotaryFP="EcapRotaryFP";

  public EcapRotaryFP(MuiInputee i, String label, int N, String[] labels, double size, double ir, double or, double arcused, boolean showstate) {
    super(i,size);
    scriptlabel=label;
    this.showstate=showstate;
    this.outerCircleRadius=mmrnd(or);
    this.innerCircleRadius=mmrnd(ir);
    currentSetting=0;
    this.N=N;
    this.labels=labels;
    this.arcused=arcused;
    // Each position needs exactly one label, so a mismatched array is rejected before any sizing
    // uses it.
    if (N!=labels.length) throw new IllegalArgumentException();
    // singlesided stays true only when no non-empty label has a non-empty neighbour, counting
    // first and last as neighbours; then only half as many labels need vertical room on a side.
    boolean singlesided=true;
    for (int i2=0;i2<labels.length;i2++)
      if (labels[i2].length()!=0 && (labels[i2>0?i2-1:labels.length-1].length()>0 || labels[(i2+1)%labels.length].length()>0)) {
        singlesided=false;
        break;
      }
    int n=N/2;
    double arcavailable;
    // Diameter times the fraction of the full circle in use: for outerCircleRadius 100 and arcused
    // π this is 100 pixels.
    arcavailable=outerCircleRadius*2*(arcused/2/Math.PI);
    if (singlesided) n/=2;
    // Tries sizes from 100 downward and keeps the first whose ascent, padded by a quarter, fits n
    // times into arcavailable; with N=10 (n=5) and 100 pixels, any ascent below 16 is accepted. If
    // no size fits, size 2 stays set.
    for (int i2=100;i2>=2;i2--) {
      this.font=new Font("Monospaced",Font.PLAIN,i2);
      if (this.getFontMetrics(this.font).getAscent()*n*1.25<arcavailable) break;
    }
    maxlabelwidth=0;
    FontMetrics fm=this.getFontMetrics(this.font);
    for (int i2=0;i2<N;i2++)
      maxlabelwidth=Math.max(maxlabelwidth,fm.stringWidth(labels[i2]));
    maxlabelwidth+=fm.stringWidth(" ");
    labelheight=fm.getAscent();
    // The width leaves room for labels on both sides, and the height leaves label rows above and
    // below the outer circle.
    setSize(outerCircleRadius*2+maxlabelwidth*2+1,outerCircleRadius*2+labelheight*3+1);
    // Scales the pointer to the hub: the tip sits at 7/8 of the inner radius and the back corners
    // at ±5/8.
    polyX[1]=innerCircleRadius*7/8;
    polyY[0]=polyY[3]=innerCircleRadius*5/8;
    polyY[2]=-(innerCircleRadius*5)/8;
    if (i!=null) addKeyListener(this);
  }

  public void setSwitch(int i) {
    currentSetting=i;
    repaint();
  }

  public int getSwitch() {
    return currentSetting;
  }

  /**
   * Screen y grows downward, so -π/2 points up and the arc is centred on it. A full circle divides
   * by N so the last position does not repeat the first; otherwise N-1 gaps put the end positions
   * on the arc ends, e.g. arcused π and N=5 give -π, -3π/4, -π/2, -π/4, 0.
   */
  private double angleOf(int i) {
    if (arcused==2*Math.PI) return (-Math.PI/2 - arcused/2 + i*arcused/(  N-0)); // N continuous positions
    else                    return (-Math.PI/2 - arcused/2 + i*arcused/(N-1)); // N discrete positions
  }

  /**
   * Inverse of angleOf: shifts the angle so the arc start is zero, wraps it into [0, 2π) and
   * returns a fractional setting; with arcused π and N=5, an angle of -π/4 gives 3π/4 ÷ π/4 = 3.
   */
  private double settingOf(double angle) {
    double temp=angle+(Math.PI/2+arcused/2);
    if (temp<0) temp+=2*Math.PI;
    if (temp>=2*Math.PI) temp-=2*Math.PI;
    if (arcused==2*Math.PI) return temp/(arcused/(  N-0)); // N continuous positions
    else                    return temp/(arcused/(N-1)); // N discrete positions
  }

  public void swingPaint(Graphics g) {
    Dimension d=getSize();

    g.setColor(foreColor());

    g.drawOval(d.width/2-outerCircleRadius,d.height/2-outerCircleRadius,outerCircleRadius*2,outerCircleRadius*2);
    g.drawOval(d.width/2-innerCircleRadius,d.height/2-innerCircleRadius,innerCircleRadius*2,innerCircleRadius*2);

    for (int i=0;i<N;i++) {
      double angle=angleOf(i);
      if (i==currentSetting && showstate) g.setColor(backColor().brighter());
      else                                g.setColor(foreColor());
      g.drawLine(d.width/2+(int)(innerCircleRadius*Math.cos(angle)),d.height/2+(int)(innerCircleRadius*Math.sin(angle)),
                 d.width/2+(int)(outerCircleRadius*Math.cos(angle)),d.height/2+(int)(outerCircleRadius*Math.sin(angle)));
    }

    if (showstate) g.setColor(backColor().brighter());
    else g.setColor(foreColor());
    // Subtracting the rotated point from the centre adds another π of rotation, so removing π here
    // leaves the tip pointing along angleOf(currentSetting).
    for (int i=0;i<poly.npoints;i++) {
      double offset=angleOf(currentSetting);
      offset-=Math.PI;
      double a=Math.atan2(polyY[i],polyX[i]);
      double l=Math.sqrt(polyX[i]*polyX[i]+polyY[i]*polyY[i]);
      poly.xpoints[i]=d.width/2-(int)(l*Math.cos(a+offset));
      poly.ypoints[i]=d.height/2-(int)(l*Math.sin(a+offset));
    }
    g.fillPolygon(poly);

    g.setColor(foreColor());
    g.setFont(font);
    FontMetrics fm=g.getFontMetrics();
    for (int i=0;i<N;i++) {
      double angle=angleOf(i);
      int x=d.width/2+(int)(outerCircleRadius*Math.cos(angle)),
              y=d.height/2+(int)(outerCircleRadius*Math.sin(angle));
      // A tick straight up or down gets its label centred at the top; the first half of the ticks
      // are labelled on their left, right-aligned one space away, and the rest on their right.
      if (x==d.width/2)                g.drawString(labels[i],d.width/2-fm.stringWidth(labels[i])/2,0+labelheight);
      else if (i<N/2)                  g.drawString(labels[i],x-fm.stringWidth(" ")-fm.stringWidth(labels[i]),y);
      else if (i>=N/2)                 g.drawString(labels[i],x+fm.stringWidth(" "),y);
    }

    // Focus shows as two extra rings just inside the outer circle.
    if (hasFocus()) {
      g.drawOval(d.width/2-outerCircleRadius+1,d.height/2-outerCircleRadius+1,outerCircleRadius*2-2,outerCircleRadius*2-2);
      g.drawOval(d.width/2-outerCircleRadius+2,d.height/2-outerCircleRadius+2,outerCircleRadius*2-4,outerCircleRadius*2-4);
    }
  }

  /**
   * Only acts when showstate is set. A click in the hub advances by one, and a click in the ring
   * snaps to the nearest position if settingOf lands within 0..N-1; clicks outside the outer
   * circle change nothing.
   */
  public void mousePressed(MouseEvent e) {
    if (!showstate) return;
    Dimension d=getSize();
    Point p=e.getPoint();

    double dfromcenter=MathX.hypot(p.x-d.width/2,p.y-d.height/2);
    int temppos=currentSetting;
    if (dfromcenter<=innerCircleRadius) {
      // +1 "scroll" wheel
      temppos++;
    } else
    if (dfromcenter<=outerCircleRadius) {
      double s=settingOf(Math.atan2(p.y-d.height/2,p.x-d.width/2));
      if (s>=0 && s<=N-1) {
        temppos=(int)Math.round(s);
      }
    }
    // Listeners and the recorder hear only real changes; advancing past N-1 wraps back to 0.
    if (currentSetting!=temppos) {
      // this is the way to update the display:
      if (temppos>N-1) temppos-=N;
      if (temppos<0) temppos=0;
      currentSetting=temppos;
      if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
      MuiScriptRecorder that=MuiSystem.theScriptRecorder;
      if (that!=null && scriptlabel!=null) { // only record if it is a named component with a non-null label
        that.post(this,codeEcapRotaryFP,scriptlabel,new RefIntVar(currentSetting));
      }
      repaint();
    }
  }

  /**
   * Returns -2 when the type code or the fuzzily matched name differs, -1 for a missing,
   * non-RefFlint or out-of-range argument, 0 without any change when showstate is off, and 1 after
   * setting and notifying. Playback does not post to the recorder.
   */
  public int applyToComponent(String label, String command, int fuzz, Object[] args, int numArgs) {
    // here is where this component implements recorded command playback
    if (!label.equals(codeEcapRotaryFP)) return -2; // decline: not the right kind of component in the id(label)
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
   * Enter on the focused switch advances one position, wrapping from N-1 to 0, then notifies,
   * records and repaints like a hub click.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode()==KeyEvent.VK_ENTER && e.getSource().equals(this) && hasFocus()) {
      int temppos=currentSetting+1;
      if (temppos>N-1) temppos-=N;
      if (temppos<0) temppos=0;
      currentSetting=temppos;
      if (notifee!=null) notifee.muiAction(this,new Integer(currentSetting),null);
      MuiScriptRecorder that=MuiSystem.theScriptRecorder;
      if (that!=null && scriptlabel!=null) { // only record if it is a named component with a non-null label
        that.post(this,codeEcapRotaryFP,scriptlabel,new RefIntVar(currentSetting));
      }
      repaint();
    }
  }

  public void keyTyped(KeyEvent e) {}
  public void keyReleased(KeyEvent e) {}
}
