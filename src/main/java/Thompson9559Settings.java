/*
 * Adds a single sync code to the base CameraState; equals and copy handle it before deferring to
 * the base class for inherited fields.
 */
import java.io.Serializable;

class Thompson9559Settings
extends CameraState
implements Serializable {
  int sync = 0x65;  // could be 0x65 or 0x69

  @Override
    public boolean equals(CameraState o)
    { if (o instanceof Thompson9559Settings) return equals((Thompson9559Settings) o); return false; }
  public boolean equals(Thompson9559Settings o) {
    if (sync != o.sync) return false;
    return super.equals(o);
  }

  @Override
  public void copy(CameraState src,CameraState dst) {
    // A null or any other CameraState type is rejected with IllegalArgumentException.
    if (!(src instanceof Thompson9559Settings) || !(dst instanceof Thompson9559Settings)) throw new IllegalArgumentException();
    copy((Thompson9559Settings) src, (Thompson9559Settings) dst); }
  public void copy(Thompson9559Settings src, Thompson9559Settings dst) {
    dst.sync = src.sync;
    super.copy(src, dst);
  }
}
