/*
 * Holds capture adjust settings with defaults for mode, frame rate, exposure and trigger, and
 * supplies a clone so stored state can be copied before it is edited.
 */
import java.io.Serializable;

/**
 ** <code>PIXCIDXXAlliedVisionTecCMC4000State</code> saves the capture
 ** adjust state for an Allied Vision Technologies CMC4000 camera.
 **
 **/
class PIXCIDXXAlliedVisionTecCMC4000State 
  extends XCAPCaptureAdjustState implements Cloneable, Serializable {

  /**
   * Mode and trigger store a character code widened to int.
   */
  public int mode = (int) 's';
  public double framerate = 0.0;
  public double exposure = 20.0;
  public double maxframerate = 30.0;
  public int trigger = (int) 'n';
  public double camclock = 80e6;

  public PIXCIDXXAlliedVisionTecCMC4000State() {
  }

  public Object clone() {
    try {
      return (PIXCIDXXAlliedVisionTecCMC4000State) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
