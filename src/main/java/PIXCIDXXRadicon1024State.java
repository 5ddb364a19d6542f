/*
 * Radicon adjust settings, cloned into and out of the keeper, defaulting to single shot, 1x1
 * binning (257), no trigger input and a frame rate of 1.
 */
import java.io.Serializable;

class PIXCIDXXRadicon1024State extends XCAPCaptureAdjustState
  implements Cloneable, Serializable {

  public int trigmode = 's';
  public int binning = (1 << 8) | 1;
  public int princ = 1;
  public int exsync = 1;
  public int triginput = 'n';
  public double framerate = 1;

  public PIXCIDXXRadicon1024State() {
  }

  @Override
  public Object clone() {
    try {
      return (PIXCIDXXRadicon1024State)super.clone();
    } catch (CloneNotSupportedException cloneNotSupportedException) {
      throw new InternalError();
    }
  }
}
