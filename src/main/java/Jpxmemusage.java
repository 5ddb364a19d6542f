/*
 * Versioned block of reserved arrays, with version set from VERSION at construction. clone copies
 * each of the three arrays, so a clone and its source share no array storage.
 */
import java.io.Serializable;

class Jpxmemusage implements Cloneable, Serializable {
  public static final int VERSION = 1;
  int version = VERSION;

  byte[] rsvd0 = new byte[8];
  int[] rsvd1 = new int[8];
  int[] rsvd2 = new int[8];

  @Override
  public Object clone() {
    try {
      Jpxmemusage cloned = (Jpxmemusage) super.clone();
      cloned.rsvd0 = rsvd0.clone();
      cloned.rsvd1 = rsvd1.clone();
      cloned.rsvd2 = rsvd2.clone();
      return cloned;
    } catch(CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
