/*
 * Falcon adjust settings: single shot, trigger style '~', no trigger input, framerate and exposure
 * 0, max frame rate 30; clone turns CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXRaptorFalconState extends XCAPCaptureAdjustState
  implements Cloneable, Serializable {

  public int trigmode = 's';
  public int trigstyle = '~';
  public double framerate, exposure, maxframerate = 30;
  public int triginput = 'n';

  public PIXCIDXXRaptorFalconState(int model) {
  }

  @Override
  public Object clone() {
    try {
      return (PIXCIDXXRaptorFalconState)super.clone();
    } catch (CloneNotSupportedException cloneNotSupportedException) {
      throw new InternalError();
    }
  }
}
