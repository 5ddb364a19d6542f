import java.io.Serializable;

/*
 * This is a simple class for a pair of floating point numbers, xd and yd.
 */
class Jpxyd implements Cloneable, Serializable {
  public double xd;
  public double yd;

  public Jpxyd() {
    xd = yd = 0.0;
  }

  public Jpxyd(double dx, double dy) {
    xd = dx;
    yd = dy;
  }

  @Override
  public String toString() {
    return "(" + xd + "," + yd + ")";
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      throw new InternalError(); // shouldn't happen since we're Cloneable
    }
  }

  /**
   * Compares with ==, so a NaN coordinate never matches and 0.0 matches -0.0; null fails
   * instanceof and returns false.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Jpxyd)) return false;
    Jpxyd other = (Jpxyd) obj;
    return xd == other.xd && yd == other.yd;
  }

}
