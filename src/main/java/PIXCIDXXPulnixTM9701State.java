/*
 * Per-unit capture-adjust settings, with starting values for the trigger, video mode and timing
 * fields.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM9701State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
  public int trigmode = 99;
  public double framerate;
  public double exposure;
  public int triginput = 110;
  public int videomode = 110;
  public double linetime = 6.349206349206349e-05;
  public double camclock = 2.86363E07;
  public int minprinc = 525;
  public int maxexpc = 446;
  public int minexpc = 8;
  public double itp = 1;
  /**
   * Returns a shallow Object.clone copy; the class is Cloneable, so the exception branch is not
   * expected to run.
   */
  public Object clone(){
    try {
      return (PIXCIDXXPulnixTM9701State)super.clone();
    }
    catch(CloneNotSupportedException ex){
      throw new InternalError();
    }
  }
}
