/*
 * Capture-adjust defaults for one unit. The constructor sets the inherited bayeralg and picks
 * cameraAndPixelFormat 1 only for frame-grabber code 7180, and 67 for any other.
 */
import java.io.Serializable;

class PIXCIDXXSI640State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable {

  public int cameraAndPixelFormat=0;
  public int bits=12;
  public int trigmode=99;
  public double framerate=0;
  public double maxframerate=15;
  public int triginput=110;
  public int strobe=110;
  public int bitpack=16;

  public PIXCIDXXSI640State(int framegrabber) {
    bayeralg=27;
    if (framegrabber==7180) {
      cameraAndPixelFormat=1;
    }
    else {
      cameraAndPixelFormat=67;
    }
  }

  public Object clone() {
    try { return (PIXCIDXXSI640State)super.clone(); }
    catch (CloneNotSupportedException e) { throw new InternalError(); }
  }

}
