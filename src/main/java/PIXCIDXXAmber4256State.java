import java.io.Serializable;

/**
 ** <code>PIXCIDXXAmber4256State</code> saves the capture adjust state for
 ** an Amber 4256 camera.
 **
 **/
class PIXCIDXXAmber4256State 
  extends XCAPCaptureAdjustState implements Cloneable, Serializable {

  public PIXCIDXXAmber4256State() {
  }

  /**
   * Cloneable is implemented, so the exception cannot occur; the copy is shallow.
   */
  public Object clone() {
    try {
      return (PIXCIDXXAmber4256State) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
