import java.io.Serializable;

/**
 * Pixel size facts. All fields are primitives, so the shallow clone is a full copy.
 */
class Jpximagefacts
  implements Cloneable, Serializable
{
  // Pixel facts...
  int pixiesize;         // Size of a pixie
  int pixelsize;         // Size of a pixel
  boolean pixieuint;     // Pixie uses unsigned integer type
  boolean pixiereal;     // Pixie uses floating point type

  @Override
  public Object clone() {
    try {
      return super.clone();

    } catch (CloneNotSupportedException e) {

      // This should never happen!!
      throw new InternalError();
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Jpximagefacts) {
      Jpximagefacts im = (Jpximagefacts) obj;
      // Equal only when all four fields match.
      return (this.pixiesize == im.pixiesize
           && this.pixelsize == im.pixelsize 
           && this.pixieuint == im.pixieuint
           && this.pixiereal == im.pixiereal);
    }
    return false;
  }

  @Override
  public String toString()
  {
    return "(Pixiesize=" + pixiesize 
        + ",Pixelsize=" + pixelsize 
        + ",pixieuint=" + pixieuint
        + ",pixiereal=" + pixiereal 
        + ")";
  }
}
