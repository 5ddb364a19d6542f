/*
 * Draws a fixed outline 54 by 20 millimetres, converted to pels by mmrnd, shifted right and down
 * by inset on every side. The two top corners are cut to a 2 mm slant.
 */
import java.awt.Dimension;
import java.awt.Graphics;

class EcapExpressCardBracket extends Ecap
{
  protected int inset = 0;

  public EcapExpressCardBracket(MuiInputee inputee) { this(inputee, 0.); }

  public EcapExpressCardBracket(MuiInputee inputee, double rotation) { this(inputee, rotation, 0); }

  public EcapExpressCardBracket(MuiInputee inputee, double rotation, int inset)
  {
    super(inputee, rotation);
    this.inset = inset;
    // The +1 leaves room for the line on the far right and bottom edges, which lies exactly at 54
    // and 20.
    setSize(
      inset*2 + mmceil(54.0)+1,
      inset*2 + mmceil(20.0)+1);
  }


  /**
   * Returns the same size as the constructor sets.
   */
  public Dimension getPreferredSize()
  { return new Dimension(inset * 2 + mmceil(54.0)+1, inset * 2 + mmceil(20.0)+1);
  }


  public void swingPaint(Graphics g)
  {
    g.setColor(foreColor());
    g.drawLine(inset+this.mmrnd(0.0), inset+this.mmrnd(2.0), inset+this.mmrnd(0.0), inset+this.mmrnd(20.0));
    g.drawLine(inset+this.mmrnd(0.0), inset+this.mmrnd(20.0), inset+this.mmrnd(54.0), inset+this.mmrnd(20.0));
    g.drawLine(inset+this.mmrnd(54.0), inset+this.mmrnd(20.0), inset+this.mmrnd(54.0), inset+this.mmrnd(2.0));
    // The top edge runs only from 10 to 44; these slants join it to the sides, which start at 2.
    g.drawLine(inset+this.mmrnd(54.0), inset+this.mmrnd(2.0), inset+this.mmrnd(44.0), inset+this.mmrnd(0.0));
    g.drawLine(inset+this.mmrnd(0.0), inset+this.mmrnd(2.0), inset+this.mmrnd(10.0), inset+this.mmrnd(0.0));
    g.drawLine(inset+this.mmrnd(10.0), inset+this.mmrnd(0.0), inset+this.mmrnd(44.0), inset+this.mmrnd(0.0));
  }

  /**
   * The bracket outline never takes keyboard focus.
   */
  public boolean isFocusTraversable() { return false; }
  
} // class
