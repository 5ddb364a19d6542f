/*
 * Default capture-adjust settings for one unit. The constructor sets the inherited bayeralg and
 * picks cameraAndPixelFormat from the frame-grabber code it is given, and clone returns a copy
 * cast to this type.
 */
import java.io.Serializable;

class PIXCIDXXSI3170State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable {

  public int cameraAndPixelFormat=0;
  public int bits=12;
  public int trigmode=99;
  public double framerate=0;
  public double maxframerate=15;
  public int triginput=110;
  public int strobe=110;
  public double linepulses=800;
  public int minrnl=525;
  public double hperiod=3.1075201988812927e-05;
  public int bitpack=16;

  public PIXCIDXXSI3170State(int framegrabber) {
    bayeralg=27;
    // The three listed codes get format 1; every other value, including unknown ones, gets 67.
    if (framegrabber==7169 ||
        framegrabber==7171 ||
        framegrabber==7173) {
      cameraAndPixelFormat=1;
    }
    else {
      cameraAndPixelFormat=67;
    }
  }

  public Object clone() {
    try { return (PIXCIDXXSI3170State)super.clone(); }
    catch (CloneNotSupportedException e) { throw new InternalError(); }
  }

}
