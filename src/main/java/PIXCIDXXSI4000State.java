/*
 * Capture-adjust defaults of 8 bits and 12-bit packing; the constructor ignores its frame-grabber
 * argument, so every instance starts identical.
 */
import java.io.Serializable;

class PIXCIDXXSI4000State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable {

  public int bits=8;
  public double framerate=0;
  public int bitpack=12;

  public PIXCIDXXSI4000State(int framegrabber) {
  }

  public Object clone() {
    try { return (PIXCIDXXSI4000State)super.clone(); }
    catch (CloneNotSupportedException e) { throw new InternalError(); }
  }

}
