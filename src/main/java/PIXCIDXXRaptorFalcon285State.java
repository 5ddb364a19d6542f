/*
 * Falcon 285 adjust settings: mode 's' and trigger 'n' by default, framerate and exposure 0, max
 * frame rate 30; the constructor sets nothing from model.
 */
import java.io.Serializable;

class PIXCIDXXRaptorFalcon285State extends XCAPCaptureAdjustState
  implements Cloneable, Serializable {

  public int mode = 's';
  public double framerate, exposure, maxframerate = 30;
  public int trigger = 'n';

  public PIXCIDXXRaptorFalcon285State(int model) {
  }

  public Object clone() {
    try {
      return (PIXCIDXXRaptorFalcon285State)super.clone();
    } catch (CloneNotSupportedException cloneNotSupportedException) {
      throw new InternalError();
    }
  }
}
