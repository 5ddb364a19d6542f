/*
 * Default per-unit capture settings for the Camelia panel; clone gives a panel its own copy, and
 * frametime starts at 1/framerate.
 */
import java.io.Serializable;

class PIXCIDXXAtmelGrenobleCameliaState extends XCAPCaptureAdjustState 
              implements Cloneable, Serializable
{ int trigmode = 99;
  double framerate = 15;
  double frametime = 1/15.0;
  double exposure = 1.0;
  int triginput = 110;
  double camclock = 20.0e6;
  double fval = 0.235;
  double maxfr = 14.285714285714285;
  public Object clone()
    { try { return (PIXCIDXXAtmelGrenobleCameliaState)super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
    }
}
