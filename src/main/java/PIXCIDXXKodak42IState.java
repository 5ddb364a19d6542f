/*
 * Holds the serializable, cloneable capture settings for one unit: the trigger mode and input as
 * characters, the rate in frames per second and the exposure in milliseconds. It also holds the
 * model limits that the constructor sets and the camera clock that ratecalc uses.
 */
import java.io.Serializable;

class PIXCIDXXKodak42IState
  extends XCAPCaptureAdjustState
  implements Cloneable, Serializable
  {
  public int trigmode = 'c';
  public double framerate = 15.0;
  public double exposure = 1.0;
  public int triginput = 'n';

  public double frameratemin;
  public double frameratemax = 2.1;
  public double linetime = 0.0002368;
						// 1.4 or 4.2
  public double expmin = 1000.0/100.0;		// Default min expose, 100fps
  public double camclock = 10e6;

  @Override
  public Object clone()
    { try { return (PIXCIDXXKodak42IState) super.clone(); }
      catch ( CloneNotSupportedException e ) { throw new InternalError(); } }
  }
