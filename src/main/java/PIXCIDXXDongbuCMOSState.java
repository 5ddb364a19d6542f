/*
 * Holds capture-adjust state for the Dongbu CMOS panels, adding only a clone that returns this
 * type for the keeper copies.
 */
import java.io.Serializable;

class PIXCIDXXDongbuCMOSState extends XCAPCaptureAdjustState implements Cloneable, Serializable {

  /*			Constructor								*/

  public PIXCIDXXDongbuCMOSState() {
  }

  /*			Support Services							*/

  public Object clone() {
    try {
      return (PIXCIDXXDongbuCMOSState)super.clone();
    } catch(CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
