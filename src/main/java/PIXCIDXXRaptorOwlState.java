import java.io.Serializable;

/**
 Parameter values to control the camera and
 video capture for RAPTOR and OWL cameras.
 */
class PIXCIDXXRaptorOwlState
  extends XCAPCaptureAdjustState
  implements Cloneable, Serializable
{
  public int trigmode = 115;
  public int trigstyle = 126;
  public double framerate;
  public double exposure;
  public int  triginput = 110;
  public double maxframerate = 30.0;
  public int bitpack = 0;

  public PIXCIDXXRaptorOwlState(int model)
  {
  }

  /**
   * Every field declared here is a primitive, so the clone shares none of them with the original.
   */
  public Object
  clone()
  {
    try { return (PIXCIDXXRaptorOwlState) super.clone(); }
    catch (CloneNotSupportedException ee) { throw new InternalError(); }
  }
}
