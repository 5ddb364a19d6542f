import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Draws a three-column D-sub outline with 15, 26 or 44 pins, plus two mounting holes, and lets the
 * user hover and click pins. Within a column, pin numbers rise as y decreases.
 */
class EcapDB3N extends Ecap implements MuiScriptListener
{
  static final String codeEcapDB3N = "EcapDB3N";
  
  // Subclasses may access these fields
  protected EcapGraphics eg;
  protected String scriptlabel = null;  // null means clicks are not recorded as script commands
  protected boolean[] highlightpins;

  protected float prs = 2.2f;     // space between pins in one column
  protected float pcs = 2.0f;     // spacing between pin columns
  protected float mld = 4f;       // mounting hole diameter
  protected float mls = 2f;       // gap between body and mounting hole
  protected float cbw = 7.5f;     // body width
  protected float cbh = 17.5f;    // body height
  protected float to = 1f;        // vertical inset of the short ends of the body
  protected float pindiam = 0.5f;
  protected int pins;
  /**
   * This is in pels, not mm. It is added after the mm conversion, so the corner cut stays the same
   * size at every scale.
   */
  protected int cc = 2;           // inset for the corner diagonals
  
  /**
   * Each pin count sets these so the three columns sum to pins. That way the column search in the
   * constructor always stops before group reaches 3.
   */
  protected int[] ppp = new int[]{ 0,0,0 };  // pins per column
  
  protected float[] pinxy;          // pel coords x0,y0,x1,y1,...
  protected float[] pinxymm;        // mm coords x0,y0,x1,y1,...
  
  private int tip = -1;             // -1 means mouse not near any pin
  private Font font = null;

  public EcapDB3N(MuiInputee inputee, int pins, double rotation) { this(inputee,pins,rotation,0); }
  public EcapDB3N(MuiInputee inputee, int pins) { this(inputee, pins, 0.); }
  public EcapDB3N(MuiInputee inputee, int pins, double rotation, int EcapGraphicsMode)
  { this(inputee, null, pins, rotation, EcapGraphicsMode);
  }
  
  /**
   * Any pin count other than 15, 26 or 44 throws IllegalArgumentException.
   */
  public EcapDB3N(MuiInputee inputee, String label, int pins, double rotation, int EcapGraphicsMode)
  { super(inputee, rotation);
    this.scriptlabel = label;
    this.pins = pins;
  
    switch (pins)
    { case 15:
        ppp[0] = ppp[1] = ppp[2] = 5;
        mls = 1.5f;
        cbh = 16.0f;
        break;
      case 26:
        ppp[0] = ppp[1] = 9;
        ppp[2] = 8;
        cbh = 24.2f;
        break;
      case 44:
        ppp[0] = ppp[1] = 15;
        ppp[2] = 14;
        cbh = 38f;
        break;
      default:
        throw new IllegalArgumentException();
    } // switch
    
    // The height covers the body plus a gap and a hole at each end; for 15 pins that is 16 +
    // 2*(1.5 + 4) = 27 mm. The +1 keeps lines drawn at the far coordinate inside the component.
    eg = EcapGraphics.makeEG(
      mmceil(cbw) + 1, mmceil(cbh + 2*(mls + mld)) + 1, EcapGraphicsMode, true);
    setSize(eg.getSize());

    // Make pinxymm
    pinxymm = new float[pins * 2];
    for (int pinX2 = 0; pinX2 < pins; pinX2++)
    { int indexInGroup = pinX2;  // index of the pin within its column
      int group = 0;
      // This walks the columns, subtracting each column's count, until indexInGroup fits. With 15
      // pins, index 5 lands in group 1 at index 0.
      while (group < 3 && indexInGroup >= ppp[group])
      {
        indexInGroup -= ppp[group];
        group++;
      }
      float firstPinOffset = (float)(
        (group == 1 ? this.prs : 1.5 * this.prs)  // the middle column is offset by half a pitch
        );    
      pinxymm[pinX2 * 2 + 0] = pcs * (3 - group);  // group 0 is rightmost so subtract value from 3
      // For 15 pins, pin 1 is at y = 21.5 - 3.3 = 18.2 mm, and each following pin is 2.2 mm lower
      // in y.
      pinxymm[pinX2 * 2 + 1] = mls + mld + cbh - (firstPinOffset + indexInGroup * this.prs);
    } // for

    pinxy = new float[pins * 2];
    // Pel positions are kept only for hit testing. The theta graphics keeps fractional positions,
    // while the other path rounds the mm values before mapping.
    for (int i = 0; i < pinxymm.length; i+=2)
    {
      if (eg instanceof EcapGraphicsTheta)
      { pinxy[i+0] = (float)((EcapGraphicsTheta)eg).xd(this.mm(pinxymm[i+0]), this.mm(pinxymm[i+1]));
        pinxy[i+1] = (float)((EcapGraphicsTheta)eg).yd(this.mm(pinxymm[i+0]), this.mm(pinxymm[i+1]));
      }
      else
      { pinxy[i+0] = (float)eg.x(round(this.mm(pinxymm[i+0])), round(this.mm(pinxymm[i+1])));
        pinxy[i+1] = (float)eg.y(round(this.mm(pinxymm[i+0])), round(this.mm(pinxymm[i+1])));
      }
    } // for

    font = findFont("Monospaced", Font.PLAIN, round(this.mm(cbw / 2)), 0, null);
    this.addMouseMotionListener(this);
  } // constructor


  public void swingPaint(Graphics g)
  {
    g.setColor(foreColor());
    eg.drawThickLine(g, this.mm(0.0), this.mm(mls + mld + to)+cc, this.mm(0.0), this.mm(mls+mld+cbh-to)-cc, this.hasFocus());  // left side
    eg.drawThickLine(g, this.mm(cbw), this.mm(mls+mld+cbh)-cc, this.mm(cbw), this.mm(mls + mld + 0)+cc, this.hasFocus());  // right side

    // Long edges and corner diagonals of the body
    eg.drawThickLine(g, this.mm(0.0)+cc, this.mm(mls + mld + cbh-to), this.mm(cbw)-cc, this.mm(mls + mld + cbh), this.hasFocus());
    eg.drawThickLine(g, this.mm(cbw)-cc, this.mm(mls + mld + 0), this.mm(0.0)+cc, this.mm(mls + mld + to), this.hasFocus());

    eg.drawThickLine(g, this.mm(0.0), this.mm(mls + mld + to)+cc,
                        this.mm(0.0)+cc, this.mm(mls + mld + to), this.hasFocus());

    eg.drawThickLine(g, this.mm(0.0), this.mm(mls + mld + cbh-to)-cc,
                        this.mm(0.0)+cc, this.mm(mls + mld + cbh-to), this.hasFocus());
    
    eg.drawThickLine(g, this.mm(cbw), this.mm(mls + mld + cbh)-cc,
                        this.mm(cbw)-cc, this.mm(mls + mld + cbh), this.hasFocus());

    eg.drawThickLine(g, this.mm(cbw), this.mm(mls + mld + 0)+cc,
                        this.mm(cbw)-cc, this.mm(mls + mld + 0), this.hasFocus());

    // Outline circles
    eg.drawCircleAtCenter(g, this.mm(cbw/2), this.mm(mld + mls + cbh + mls + mld/2), this.mm(mld));
    eg.drawCircleAtCenter(g, this.mm(cbw/2), this.mm(mld/2), this.mm(mld));
    eg.drawCircleAtCenter(g, this.mm(cbw/2), this.mm(mld + mls + cbh + mls + mld/2), this.mm(mld/2));
    eg.drawCircleAtCenter(g, this.mm(cbw/2), this.mm(mld/2), this.mm(mld/2));

    // Fill pins
    double pindiampel = Math.max(3, this.mm(pindiam));  // at least 3 pels
    // The array is read once, so the null check and the indexing use the same array even if
    // setPinHighlights replaces it mid-paint.
    boolean[] pinshi = highlightpins;
    for (int pin = 1; pin <= pins; pin++)
    { if (pinshi == null || pinshi[pin - 1] == false)
        eg.fillCircleAtCenter(g, this.mm(pinxymm[(pin-1) * 2 + 0]), this.mm(pinxymm[(pin-1) * 2 + 1]), pindiampel);
      else // highlighted
      { g.setColor(highlightColor());
        // A highlighted pin is drawn at double size. The color is restored afterwards so later
        // pins draw normally.
        eg.fillCircleAtCenter(g, this.mm(pinxymm[(pin-1) * 2 + 0]), this.mm(pinxymm[(pin-1) * 2 + 1]), 2*pindiampel);
        g.setColor(foreColor());
      }
    } // for

    // Pin labels
    if (tip < 0) return;
    g.setColor(highlightColor());
    g.setFont(font);
    // tip is zero-based but is shown one-based at the bottom-left.
    g.drawString(Integer.toString(tip + 1), 0, this.getSize().height - 1);
  } // swingPaint


  public void setPinHighlights(boolean[] highlightpinLabels)
  {
    // null clears all highlights; otherwise there must be one flag per pin. The array is kept, not
    // copied, so later edits to it show at the next repaint.
    if (highlightpinLabels != null && highlightpinLabels.length != pins) throw new IllegalArgumentException();
    this.highlightpins = highlightpinLabels;
    this.repaint();
  } // setPinHighlights


  public void mousePressed(MouseEvent e)
  {
    Point p = e.getPoint();
    double pindiampel = Math.max(3, this.mm(pindiam));  // at least 3 pels
    for (int pin = 1; pin <= pins; pin++)
    { if (MathX.hypot(p.x - pinxy[(pin - 1) * 2 + 0], p.y - pinxy[(pin - 1) * 2 + 1]) <= 2 * pindiampel / 2)
      { if (notifee != null) notifee.muiAction(this, new Integer(pin), null);
        MuiScriptRecorder s = MuiSystem.theScriptRecorder;
        // Clicks are recorded only for labelled instances, and the recorded pin is 1-based.
        if (s != null && scriptlabel != null) s.post(this, codeEcapDB3N, scriptlabel, new RefIntVar(pin));
        return;
      }
    } // for
  } // mousePressed


  // Implementation of MuiScriptListener
  public int applyToComponent(String className, String label, int verbosity, Object[] argv, int argc)
  {
    // -2 means the command is for another component. -1 means it is for this one but the argument
    // is missing, is not a RefFlint, or lies outside 1..pins.
    if (!className.equals(codeEcapDB3N)) return -2;
    if (!StringX.fudgeEquals(label, scriptlabel, verbosity)) return -2;

    if (argc < 1 || !(argv[0] instanceof RefFlint)) return -1;

    // Get pin
    int pin = (int)((RefFlint)argv[0]).getLong();
    if (pin < 1 || pin > pins) return -1;

    if (notifee != null) notifee.muiAction(this, new Integer(pin), null);  // tell owner simulated action event occurred
  
    // Replay notifies the owner but, unlike mousePressed, posts nothing to the script recorder.
    return 1;
  } // applyToComponent

  
  // Implementation of MouseMotionListener
  public void mouseMoved(MouseEvent e)
  {
    Point p = e.getPoint();
    
    // This tests a square around each pin with a half-width of twice the pin diameter. Unlike the
    // click test, there is no 3-pel minimum here.
    double error = 2 * this.mm(pindiam);
    int tip_ = -1;
    for (int i = 0; i < pinxymm.length; i+=2)  // for each pin, see if mouse pos is near
    {
      if (Math.abs(p.x - pinxy[i+0]) <= error && Math.abs(p.y - pinxy[i+1]) <= error)
      { tip_ = i/2;
        break;
      }
    } // for
    // Repaint only when the hovered pin changes, not on every motion event.
    if (this.tip == tip_) return;
    this.tip = tip_;
    this.repaint();
  } // mouseMoved


  public void mouseExited(MouseEvent e)
  {
    // Clears the pin-number popup when the pointer leaves.
    if (this.tip == -1) return;
    this.tip = -1;
    this.repaint();
  } // mouseExited

  
} // class EcapDB3N
