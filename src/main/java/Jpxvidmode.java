/*
 * Serializable video-mode record. clone gives the copy its own nested Jpximphys and Jpxy objects
 * and its own arrays, and equals compares every field one by one.
 */
import java.io.Serializable;

class Jpxvidmode implements Cloneable, Serializable {
  public static final int VERSION = 3;
  int version;

  int vidmode;
  byte vinputmux;
  byte bitmask;
  byte genlock;
  byte splitdigp;
  byte fieldmod;
  byte unused;
  int buffer;
  Jpximphys imphys = new Jpximphys();
  Jpxy panxy = new Jpxy();
  byte camcntl;
  byte rsvd1;
  int[] vidgain = new int[4];
  int[] vidoffset = new int[4];
  int[] rsvd3 = new int[4];
  byte[] rsvd2 = new byte[2];

  @Override
  public Object clone() {
    try {
      // super.clone copies the primitive fields and shares every reference; the next lines give
      // the copy its own nested objects and arrays, so changing one copy's gains or pan point
      // leaves the other untouched.
      Jpxvidmode cloned = (Jpxvidmode) super.clone();
      cloned.imphys = (Jpximphys) imphys.clone();
      cloned.panxy = (Jpxy) panxy.clone();
      cloned.vidgain = vidgain.clone();
      cloned.vidoffset = vidoffset.clone();
      cloned.rsvd3 = rsvd3.clone();
      cloned.rsvd2 = rsvd2.clone();
      return cloned;
    } catch(CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  /**
   * Returns false at the first differing field: bytes and ints are compared directly, panxy by its
   * x and y, imphys through its own equals, and each array element by element.
   */
  public boolean equals(Jpxvidmode other) {
    if (version != other.version) return false;
    if (vidmode != other.vidmode) return false;
    if (vinputmux != other.vinputmux) return false;
    if (bitmask != other.bitmask) return false;
    if (genlock != other.genlock) return false;
    if (splitdigp != other.splitdigp) return false;
    if (fieldmod != other.fieldmod) return false;
    if (unused != other.unused) return false;
    if (buffer != other.buffer) return false;
    if (camcntl != other.camcntl) return false;
    if (rsvd1 != other.rsvd1) return false;
    // panxy is compared by coordinates and not by reference, because clone gives each copy a
    // separate Jpxy.
    if (panxy.x != other.panxy.x || panxy.y != other.panxy.y) return false;
    if (!imphys.equals(other.imphys)) return false;
    // The fixed indices rely on vidgain, vidoffset and rsvd3 having four entries and rsvd2 two, as
    // their initializers create them and clone preserves.
    if (vidgain[0] != other.vidgain[0] || vidgain[1] != other.vidgain[1]
        || vidgain[2] != other.vidgain[2] || vidgain[3] != other.vidgain[3])
      return false;
    if (vidoffset[0] != other.vidoffset[0] || vidoffset[1] != other.vidoffset[1]
        || vidoffset[2] != other.vidoffset[2] || vidoffset[3] != other.vidoffset[3])
      return false;
    if (rsvd3[0] != other.rsvd3[0] || rsvd3[1] != other.rsvd3[1]
        || rsvd3[2] != other.rsvd3[2] || rsvd3[3] != other.rsvd3[3])
      return false;
    if (rsvd2[0] != other.rsvd2[0] || rsvd2[1] != other.rsvd2[1])
      return false;

    return true;
  }
}
