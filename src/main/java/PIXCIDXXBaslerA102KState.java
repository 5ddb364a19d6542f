/*
 * Default A102K capture settings per unit, starting at 14.8 fps with maxframerate equal to that
 * rate; clone gives a panel its own copy.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA102KState extends XCAPCaptureAdjustState 
              implements Cloneable, Serializable 
{ public double trt = 0.00030068;
  public double camclock = 2.8e+07;
  public double framerate = 14.8, exposure = 100.0;		
  public int triginput = 110, trigmode = 99;
  public double maxframerate = 14.8;
  public Object clone()
    { try { return (PIXCIDXXBaslerA102KState)super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
    }
}
