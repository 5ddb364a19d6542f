/*
 * Holds one unit's adjustable capture settings together with the timing limits set for its board
 * model; clone makes a field-by-field copy, which copies every field declared here completely
 * since each is a primitive.
 */
import java.io.Serializable;

class PIXCIDXXThomsonTH78CA13State
extends XCAPCaptureAdjustState implements Cloneable, Serializable
{
  double camclock = 20e6;
  double trt = 1.4e-6;
  int pixperchanel = 1024;

  double expmin, expmax;
  double lineratemin, lineratemax;

  public double linerate = 15.;      // lines/sec
  public double exposure = 100.;     // microsecs
  public int ydim = 256;

  public Object clone()
    { try { return (PIXCIDXXThomsonTH78CA13State)super.clone(); }
      catch (CloneNotSupportedException ex) { throw new InternalError(); } }
}
