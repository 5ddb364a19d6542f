/*
 * Holds one complete set of camera settings that the control panel edits, compares and uploads.
 * Mode, shutter, gain, binning and scan fields use the same values as the panel's list items, such
 * as shutter denominators and packed binning factors. equals and copy cover every field, then
 * defer to CameraState for the inherited ones.
 */
import java.io.Serializable;

class HitachiKPF102State extends CameraState implements Serializable {
  // STATE
  // MODE
  public boolean fd; // Frame on demand.
  public int mode; // Exposure mode: fixed shutter, triggered or sync non-reset.
  public int shutter; // Shutter speed, as the denominator of 1/n seconds.
  // GAIN
  public int coarsegain, finegain, blacklevel;
  // BINNING
  public int binning;
  // AOI
  public int partialscan, scanposition, scanarea;

  // CONSTRUCTOR
  public HitachiKPF102State() {
    // MODE
    fd = false;
    // The defaults are Fixed Shutter at 1/30 s, no gain, 1 × 1 binning, and partial scan off with
    // a centred 256-line area.
    mode = 0x66;
    shutter = 30;
    // GAIN
    coarsegain = 0; // 0, 6 or 12 dB.
    finegain = 0;
    blacklevel = 0;
    // BINNING
    binning = 0x0101;
    // AOI
    partialscan = 0;
    scanposition = 0x63;
    scanarea = 256;
    // Control mode.
    ctrlmode = MINUPLOAD;
  }
  // EQUALS
  public boolean equals(CameraState b) {
    // Any other CameraState type compares as unequal, so the typed overload only sees this class.
    if (b instanceof HitachiKPF102State) return equals((HitachiKPF102State)b);
    else return false;
  }
  public boolean equals(HitachiKPF102State b) {
    return (
      fd == b.fd &&
      mode == b.mode &&
      shutter == b.shutter &&
      coarsegain == b.coarsegain &&
      finegain == b.finegain &&
      blacklevel == b.blacklevel &&
      binning == b.binning &&
      partialscan == b.partialscan &&
      scanposition == b.scanposition &&
      scanarea == b.scanarea &&
      super.equals(b)
    );
  }
  // INTERCOPY
  public void copy(CameraState a, CameraState b) {
    // Copying between mismatched state types throws IllegalArgumentException rather than copying
    // only the shared fields.
    if (a instanceof HitachiKPF102State && b instanceof HitachiKPF102State) {
      copy((HitachiKPF102State)a, (HitachiKPF102State)b);
    } else {
      throw new IllegalArgumentException();
    }
  }
  public void copy(HitachiKPF102State a, HitachiKPF102State b) {
    b.fd = a.fd;
    b.mode = a.mode;
    b.shutter = a.shutter;
    b.coarsegain = a.coarsegain;
    b.finegain = a.finegain;
    b.blacklevel = a.blacklevel;
    b.binning = a.binning;
    b.partialscan = a.partialscan;
    b.scanposition = a.scanposition;
    b.scanarea = a.scanarea;
    // The inherited fields are copied last, after this class's own fields, by the base class.
    super.copy(a, b);
  }
}
