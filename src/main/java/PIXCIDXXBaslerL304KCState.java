/*
 * Default capture settings for one camera, kept in public fields, with a clone that returns a
 * typed copy.
 */
import java.io.Serializable;

class PIXCIDXXBaslerL304KCState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double trt = 857.0e-9;
   public double camclock = 30e6;
   public double linerate = 15.0;
   public double exposure = 100.0;
   public int triginput = 110;
   public int vertinput = 109;
   public int ydim = 256;
   /**
    * Starts at 0 here, unlike the A400k and Aviator state classes, where bitpack starts at 1.
    */
   public int bitpack = 0;

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerL304KCState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
