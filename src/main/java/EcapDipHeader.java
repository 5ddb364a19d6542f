/*
 * Lays out and paints a rectangular pin header with ROWS rows of pins on a pin pitch of psx by
 * psy, turned by orientation 0, 90 or 180. The constructor does all the geometry once: it sizes
 * the component, builds pinxymm in millimetres, and rounds it into pinxy in pels. swingPaint and
 * mouseMoved only read those arrays. swingPaint draws the body, the pins, an optional inverted pin
 * 1 and optional number labels. When PINPOPUPTEXT is set, mouseMoved and mouseExited track the pin
 * under the pointer in tip, and swingPaint shows that pin's number in the lower-left corner.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class EcapDipHeader extends Ecap
{
  /**
   * Bit flags ORed together into options; the three-argument-plus-orientation constructor passes
   * PINTEXT alone.
   */
  static final int PINTEXT =        0x1;
  static final int PIN1CONTRAST =   0x2;
  static final int PINPOPUPTEXT =   0x4;

  protected String[] labels;
  protected int pins = 10;
  protected double pindiam = 0.6;
  protected double psx = 2.54;
  protected double psy = 2.54;
  protected Font font = null;
  protected FontMetrics fm = null;
  private Font popupFont = null;
  private FontMetrics popupFm = null;
  
  protected float[] pinxy;    // pel coords x0,y0,x1,y1,...
  protected float[] pinxymm;  // mm coords x0,y0,x1,y1,...
  
  private int tip = -1;       // -1 means mouse not near any pin
  /**
   * Holds the orientation argument (0, 90 or 180), not the double rotation handed to the
   * superclass.
   */
  protected int rotation;
  protected int options;
  protected int ROWS = 2;  // number of rows of pins

  
  public EcapDipHeader(MuiInputee inputee, double rotation, int pins, int orientation)
  { this(inputee, rotation, pins, orientation, PINTEXT);
  }

  public EcapDipHeader(MuiInputee inputee, double rotation, int pins, int orientation, int options)
  { this(2, inputee, rotation, pins, orientation, options);
  }

  public EcapDipHeader(int rows, MuiInputee inputee, double rotation, int pins, int orientation, int options)
  { super(inputee, rotation);
    this.ROWS = rows;
    this.pins = pins;
    this.rotation = orientation;
    this.options = options;
    // pins must be a positive multiple of ROWS, so that each column is full; a ROWS of zero throws
    // ArithmeticException here instead.
    if (pins <= 0 || pins % ROWS != 0) throw new IllegalArgumentException();
    // Only orientations 0, 90 and 180 set these, so any other value leaves the size at 0 by 0 and
    // every pin coordinate at zero.
    int w = 0, h = 0;
    if (orientation == 0 || orientation == 180)
    { w = this.mmrnd(pins / ROWS * psx) + 1;
      h = this.mmrnd(ROWS * psy) + 1;
      if ((options & PINTEXT) != 0)
      { font = findFont(Font.MONOSPACED, Font.PLAIN, this.mmrnd(psy * 0.8), this.mmrnd(psx * 0.8), "0");
        fm = this.getFontMetrics(font);
        // Room for one text line above the body and one below, since labels are drawn on both long
        // sides.
        h += fm.getAscent() * 2 + 2;
      }
    }
    
    if (orientation == 90)
    { w = this.mmrnd(ROWS * psy) + 1;
      h = this.mmrnd(pins / ROWS * psx) + 1;
      if ((options & PINTEXT) != 0)
      { font = findFont(Font.MONOSPACED, Font.PLAIN, this.mmrnd(psy * 1.0), this.mmrnd(psx * 0.8), "0");
        fm = this.getFontMetrics(font);
        // Labels sit left and right of the body, so the width grows by twice the widest pin
        // number.
        w += 2 * fm.stringWidth(Integer.toString(pins)) + 2;
      }
    }
    this.setSize(w, h);
    
    // Create pinxymm
    pinxymm = new float[pins * 2];
    if (orientation == 0)
    { int top = 0;
      // top is a pel offset from the font metrics; it goes through mm1 before being added to
      // millimetre values.
      if ((options & PINTEXT) != 0) top += fm.getAscent() + 1;
      for (int pin = 0; pin < pins; pin++)
      {
        // Pin index n is in column n / ROWS and row n % ROWS. With 2 rows, index 0 lands at x =
        // 1.27 on the bottom row and index 1 at the same x on the top row.
        pinxymm[pin * 2 + 0] = (float)(psx / 2 + (pin / ROWS) * psx);
        pinxymm[pin * 2 + 1] = (float)(this.mm1(top) + psy / 2 + (ROWS - 1 - pin % ROWS) * psy);
      }
    }
    if (orientation == 180)
    { int top = 0;
      if ((options & PINTEXT) != 0) top += fm.getAscent() + 1;
      for (int pin = 0; pin < pins; pin++)
      {
        // Columns are mirrored, so index 0 is in the rightmost column; rows are not inverted, so
        // index 0 sits on the top row.
        pinxymm[pin * 2 + 0] = (float)(psx / 2 + ((pins / ROWS) - 1 - pin / ROWS) * psx);
        pinxymm[pin * 2 + 1] = (float)(this.mm1(top) + psy / 2 + (pin % ROWS) * psy);
      }
    }
    if (orientation == 90)
    { int left = 0;
      if ((options & PINTEXT) != 0) left += fm.stringWidth(Integer.toString(pins));
      for (int pin = 0; pin < pins; pin++)
      {
        // Here rows become columns across the width and pin columns run down the height, with
        // index 0 at the top left.
        pinxymm[pin * 2 + 0] = (float)(this.mm1(left) + psy / 2 + (pin % ROWS) * psy);
        pinxymm[pin * 2 + 1] = (float)(psx / 2 + (pin / ROWS) * psx);
      }
    }
    
    // Create pinxy
    pinxy = new float[pins * 2];
    // Pel positions are rounded once here; painting and hit-testing use these, not pinxymm.
    for (int i = 0; i < pinxymm.length; i+=2) { pinxy[i+0] = this.mmrnd(pinxymm[i+0]); pinxy[i+1] = this.mmrnd(pinxymm[i+1]); };
    
    // The popup font is at least 3 mm and is kept apart from font and fm. The hover listener is
    // added only with this option.
    if ((options & PINPOPUPTEXT) != 0)
    { popupFont = findFont(Font.MONOSPACED, Font.PLAIN,
        Math.max(w, round(this.mm(3.0))), Math.max(h, round(this.mm(3.0))), "26");
      popupFm = this.getFontMetrics(popupFont);
      this.addMouseMotionListener(this);
    }
  } // EcapDipHeader


  public void swingPaint(Graphics g)
  {
    g.setColor(foreColor());
    // Pins are drawn as squares at least 1 pel wide, centred on their pinxy point.
    int pindiampel = Math.max(1, this.mmrnd(pindiam));
    if (rotation == 0 || rotation == 180)
    { int top = 0;
      if ((options & PINTEXT) != 0) top += fm.getAscent() + 1;

      // Draw rectangle
      g.drawRect(0, top, this.getSize().width - 1, this.mmrnd(ROWS * psy));
      
      // Draw pins
      for (int pin = 0; pin < pins; pin++) g.fillRect(round(pinxy[pin * 2 + 0] - pindiampel / 2.0),
        round(pinxy[pin * 2 + 1] - pindiampel / 2.0), pindiampel, pindiampel);
      // Fills a whole pitch cell around pin 1 in the foreground colour, then redraws the pin in
      // the background colour, so pin 1 appears inverted.
      if ((options & PIN1CONTRAST) != 0)
      { g.fillRect(
          round(pinxy[0])-this.mmrnd(psx / 2),
          round(pinxy[1])-this.mmrnd(psy / 2),
          this.mmrnd(psx),
          this.mmrnd(psy));
        g.setColor(backColor());
        g.fillRect(
          round(pinxy[0] - pindiampel / 2.0),
          round(pinxy[1] - pindiampel / 2.0), pindiampel, pindiampel);
        g.setColor(foreColor());
      }
      
      if ((options & PINTEXT) != 0)
      {
        g.setFont(font);
        // Labels every other column. With 2 rows at orientation 0, i = 0 puts "2" above and "1"
        // below, i = 2 puts "6" and "5", and so on.
        for (int i = 0; i < pins / ROWS; i+=2)
        {
          String s;
          if (rotation == 0)
          {
            s = Integer.toString(i * ROWS + 1 + (ROWS - 1));
            g.drawString(s,
              this.mmrnd(psx / 2 + i * psx) - fm.stringWidth(s) / 2,
              fm.getAscent());
          }
          else
          {
            // At 180 degrees column i is drawn mirrored at pins / ROWS - 1 - i, and the top and
            // bottom numbers swap.
            s = Integer.toString(i * ROWS + 1);
            g.drawString(s,
              this.mmrnd(psx / 2 + (pins / ROWS - 1 - i) * psx) - fm.stringWidth(s) / 2,
              fm.getAscent());
          }
          
          if (rotation == 0)
          {
            s = Integer.toString(i * ROWS + 1);
            g.drawString(s,
              this.mmrnd(psx / 2 + i * psx) - fm.stringWidth(s) / 2,
              top + this.mmrnd(psy * ROWS) + fm.getAscent() - 1);
          }
          else
          {
            s = Integer.toString(i * ROWS + 1 + (ROWS - 1));
            g.drawString(s,
              this.mmrnd(psx / 2 + (pins / ROWS - 1 - i) * psx) - fm.stringWidth(s) / 2,
              top + this.mmrnd(psy * ROWS) + fm.getAscent() - 1);
          }
        }
      }
    }
    
    if (rotation == 90)
    { int left = 0;
      if ((options & PINTEXT) != 0) left += fm.stringWidth(Integer.toString(pins));

      // Draw rectangle
      g.drawRect(left, 0, this.mmrnd(ROWS * psy), this.getSize().height - 1);
      
      // Draw pins
      for (int pin = 0; pin < pins; pin++) g.fillRect(round(pinxy[pin * 2 + 0] - pindiampel / 2.0),
        round(pinxy[pin * 2 + 1] - pindiampel / 2.0), pindiampel, pindiampel);
      if ((options & PIN1CONTRAST) != 0)
      { g.fillRect(
          round(pinxy[0])-this.mmrnd(psx / 2),
          round(pinxy[1])-this.mmrnd(psy / 2),
          this.mmrnd(psx),
          this.mmrnd(psy));
        g.setColor(backColor());
        g.fillRect(
          round(pinxy[0] - pindiampel / 2.0),
          round(pinxy[1] - pindiampel / 2.0), pindiampel, pindiampel);
        g.setColor(foreColor());
      }

      if ((options & PINTEXT) != 0)
      {
        g.setFont(font);
        for (int i = 0; i < pins / ROWS; i+=2)
        {
          String s = Integer.toString(i * ROWS + 1);
          // Left labels are right-aligned to the body edge and clamped at x = 0. A baseline of
          // 0.75 of a pitch places the text around the pin centre at half a pitch.
          g.drawString(s, Math.max(0, left + 1 - fm.stringWidth(s)),
            this.mmrnd(psx * 0.75 + i * psx));  // label left of the body
          
          g.drawString(Integer.toString(i * ROWS + 1 + (ROWS - 1)), left + this.mmrnd(ROWS * psy) + 1,
            this.mmrnd(psx * 0.75 + i * psx));  // label right of the body
        }
      }
    }

    // tip is only ever set by mouseMoved, which is registered only with PINPOPUPTEXT, so popupFm
    // is never read without that option.
    if (tip < 0) return;
    g.setColor(backColor());
    // Clears a background box under the popup number, so it stays readable over pins and labels.
    g.fillRect(0, Math.max(0, this.getSize().height - popupFm.getAscent()), popupFm.stringWidth(Integer.toString(pins - 1)), popupFm.getAscent());
    g.setColor(highlightColor());
    g.setFont(popupFont);
    g.drawString(Integer.toString(tip + 1), 0, this.getSize().height - 1);
  } // swingPaint
 
 
  public void mouseMoved(MouseEvent e)
  {
    Point p = e.getPoint();
    
    // The hit zone is a square of plus or minus two pin diameters on each axis, and the first pin
    // in index order that matches wins.
    double error = 2 * mm(pindiam);
    int tip_ = -1;
    for (int i = 0; i < pinxymm.length; i+=2)  // for each pin, see if mouse pos is near
    {
      if (Math.abs(p.x - pinxy[i+0]) <= error && Math.abs(p.y - pinxy[i+1]) <= error)
      { tip_ = i / 2;
        break;
      }
    } // for
    // Repaints only when the pin under the pointer changes, not on every move.
    if (this.tip == tip_) return;
    this.tip = tip_;
    this.repaint();
  } // mouseMoved


  public void mouseExited(MouseEvent e)
  {
    if (this.tip == -1) return;
    this.tip = -1;
    this.repaint();
  } // mouseExited
  
} // class EcapDipHeader
