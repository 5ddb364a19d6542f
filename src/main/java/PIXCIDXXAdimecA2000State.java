import java.io.Serializable;

/*****************************************************************************

PIXCIDXXAdimecA2000State.java - State of Adimec A2000 camera AOI setting

*****************************************************************************/
class PIXCIDXXAdimecA2000State extends XCAPCaptureAdjustState
 implements Cloneable, Serializable
{
  /**
   * mode and trigger hold character codes; framerate and exposure start at 0.
   */
  public int mode = 's';		// Mode
  public double framerate;		// Desired frame rate
  public double exposure;               // Exposure time
  public int trigger = 'n';		// Trigger (external or internal)
  public double maxframerate = 30;      // Camera's max allowed frame rate

  public Object clone()
  {
    try
    {
      return ((PIXCIDXXAdimecA2000State) super.clone());
    }
    catch (CloneNotSupportedException e)
    {
      // The checked exception cannot be declared by this override, so it is rethrown as an
      // unchecked InternalError.
      throw new InternalError();
    }
  }
}
