/*
 * Per-unit capture adjust settings in which framerate and exposure start at 0.0. The only
 * constructor requires an int, so there is no no-argument form.
 */
import java.io.Serializable;

class PIXCIDXXIntevacMicrovistaState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
   public int trigmode = 115;
   public double framerate;
   public double exposure;
   public int triginput = 110;
   public double camclock = 44000000;
   public double maxframerate = 30;
   public int bitpack = 1;
   public PIXCIDXXIntevacMicrovistaState(int submodel) {}

   public Object clone() { 
      try { return (PIXCIDXXIntevacMicrovistaState) super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
}
