/*
 * Holds capture adjust settings with defaults for trigger mode, timing, frame rate and exposure,
 * and clones field by field via Object.clone.
 */
import java.io.Serializable;

/**
 ** <code>PIXCIDXXAtmelAtmos1M60State</code> saves the capture adjust
 ** state for an Atmel Atmos 1M60 camera.
 **
 **/
class PIXCIDXXAtmelAtmos1M60State 
  extends XCAPCaptureAdjustState implements Cloneable, Serializable {

  public int trigmode = (int) 'c';
  public double trt = 857e-9;
  public int pixperchanel = 1024;
  public double camclock = 75e6;
  public double framerate = 15.0;
  public double exposure = 100.0;
  public int triginput = (int) 'n';

  public PIXCIDXXAtmelAtmos1M60State() {
	// Each new instance overrides the inherited bayeralg value here, in the constructor.
	bayeralg = 27;
  }

  public Object clone() {
    try {
      return (PIXCIDXXAtmelAtmos1M60State) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
