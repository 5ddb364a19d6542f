/*
 * Default A113 capture settings per unit, which panels clone for editing.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA113State extends XCAPCaptureAdjustState 
              implements Cloneable, Serializable 
{ public double linetime = 82.6e-6, trt = 25e-6, integrb = 57e-6;
      public int pixperchanel = 1300;
      public double camclock = 1.8e+07;
  public int trigmode = 99; // cont
  public double framerate = 11.75, exposure = 100.0;
  public int triginput = 110;
 	 /**
 	  * 85176 microseconds written in seconds, giving 0.085176.
 	  */
 	 public double fv = 85176.0 / 1000000.0;
  public PIXCIDXXBaslerA113State()
    {
     // Replaces the inherited bayeralg default with 27 for this camera.
     bayeralg = 27;
    }
  public Object clone()
    { try { return (PIXCIDXXBaslerA113State)super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
    }
}
