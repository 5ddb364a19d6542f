/*
 * Holds the capture-adjust settings for this camera, such as bit depth, trigger, frame rate,
 * exposure and line timing, starting from defaults. The constructor sets the Bayer algorithm and
 * chooses a pixel format from the camera type code.
 */
import java.io.Serializable;

class PIXCIDXXSV2112State extends XCAPCaptureAdjustState implements Cloneable, Serializable
{

  public int cameraAndPixelFormat = 0;

  public int bits = 10;
  public int trigmode = 99;
  public double framerate = 0;
  public double maxframerate = 15;
  public double exposure = 1.0;
  public int triginput = 110;
  public int strobe = 110;
  public double linepulses = 1664;
  public int minrnl = 1032;

  public PIXCIDXXSV2112State(int cameraType)
  {
    bayeralg = 27;

    // The six listed type codes get format 67; any other code gets 1.
    if ((cameraType == 32770)
        || (cameraType == 32772)
        || (cameraType == 5890)
        || (cameraType == 5892)
        || (cameraType == 5894)
        || (cameraType == 5896))
    {
      cameraAndPixelFormat = 67;
    }
    else
    {
      cameraAndPixelFormat = 1;
    }
  }

  // Object method

  public Object clone()
  {
    try
    {
      // The class implements Cloneable, so Object.clone cannot throw here; the copy is shallow.
      return (PIXCIDXXSV2112State) super.clone();
    }
    catch (CloneNotSupportedException e)
    { // can't be
      throw new InternalError();
    }
  }

}
