/*
 * Records a video memory layout in four parallel arrays of 16 longs. clone gives the copy its own
 * arrays, and equals compares the arrays element by element.
 */
import java.io.Serializable;

/*** Video memory layout
 * @hidden
 */
class Kpxvidmem implements Cloneable, Serializable {

  /* Available space for buffers */
  long[] space = new long[16];

  /* Start of the video buffer */
  long[] start = new long[16];
  /* Video memory requirement */
  long[] length = new long[16];

  long[] rsvd = new long[16];

  public Object clone() {
    try {
      Kpxvidmem copy = (Kpxvidmem) super.clone();
      copy.space = space.clone();
      copy.start = start.clone();
      copy.length = length.clone();
      copy.rsvd = rsvd.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  public boolean equals(Kpxvidmem other) {
    // Passes this object's array lengths as the compare counts to MuiPeer.longArrayEqual. The &&
    // chain stops at the first array pair that differs.
    return MuiPeer.longArrayEqual(other.space, space, this.space.length) &&
           MuiPeer.longArrayEqual(other.start, start, this.start.length) &&
           MuiPeer.longArrayEqual(other.length, length, this.length.length) &&
           MuiPeer.longArrayEqual(other.rsvd, rsvd, this.rsvd.length);
  }
}
