import java.io.Serializable;

/*
 * This is a simple class for a floating point window.
 */
class Jpxydwindow implements Cloneable, Serializable {
  /* Specifies the NW corner and the SE corner; width and height are the   *
   * differences between them.                                             */
  public double nwx;
  public double nwy;
  public double sex;
  public double sey;

  public Jpxydwindow() {
    nwx = nwy = sex = sey = 0.0;
  }

  public Jpxydwindow(double nwx, double nwy, double sex, double sey) {
    this.nwx = nwx;
    this.nwy = nwy;
    this.sex = sex;
    this.sey = sey;
  }

  @Override
  public String toString() {
    return "((" + nwx + "," + nwy + "),(" + sex + "," + sey + "))";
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
   * Same == comparison as Jpxyd: NaN corners never match, and null returns false.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Jpxydwindow)) return false;
    Jpxydwindow other = (Jpxydwindow) obj;
    return nwx == other.nwx && nwy == other.nwy 
      && sex == other.sex && sey == other.sey;
  }

  /**
   * No absolute value: nw (2,3) with se (10,7) gives xdim 8 and ydim 4; swapped corners give
   * negative sizes.
   */
  public double xdim() { 
    return sex - nwx; 
  }

  public double ydim() { 
    return sey - nwy; 
  }

}
