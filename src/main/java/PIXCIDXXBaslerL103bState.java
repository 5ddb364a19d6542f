/*
 * Default capture settings for one camera, kept in public fields, with a clone that returns a
 * typed copy.
 */
import java.io.Serializable;

class PIXCIDXXBaslerL103bState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double trt = 857.0e-9;
   public int pixperchanel = 1024;
   public double camclock = 62.5e6;
   public double linerate = 15.0;
   public double exposure = 100.0;
   /**
    * These fields are named trigger and vert; the sibling state classes use triginput and
    * vertinput for them.
    */
   public int trigger = 110;
   public int vert = 109;
   public int ydim = 256;

   public Object clone() {
      try{
         return (PIXCIDXXBaslerL103bState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
