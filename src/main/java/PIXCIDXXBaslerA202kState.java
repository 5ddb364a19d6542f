/*
 * Default Basler A202k capture settings per unit, starting at 15 fps and 100 exposure; clone gives
 * each panel its own copy.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA202kState extends XCAPCaptureAdjustState implements Cloneable, Serializable 
{ public double trt = 8.57e-07;
  public double camclock = 40.0e6;              // 40-MHz
  public double framerate = 15.0, exposure = 100.0;		
  public int triginput = 110, trigmode = 99;
  public PIXCIDXXBaslerA202kState()
    { bayeralg = 27; }
  public Object clone()
    { try { return (PIXCIDXXBaslerA202kState)super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
    }
}
