/*
 * Holds one unit's adjust values and their limits; fields declared here are primitives, so a clone
 * does not share them.
 */
import java.io.Serializable;

class PIXCIDXXThomsonTH9559State extends XCAPCaptureAdjustState
   implements Cloneable, Serializable {
   double camclock = 3.3E07;
   double expmin = 7.5;
   double expmax = 1E2;
   double lineratemin = 10.0;
   /**
    * 1E3 / 7.5 ≈ 133.3, the line rate whose period equals expmin.
    */
   double lineratemax = 1E3 / expmin;
   public double linerate = 15.0;
   public double exposure = 7.5;
   public int triginput = 110;
   public int vertinput = 109;
   public int ydim = 256;

   public Object clone() {
      try { return (PIXCIDXXThomsonTH9559State) super.clone(); }
      catch (CloneNotSupportedException ix) { throw new InternalError(); }
   }
}
