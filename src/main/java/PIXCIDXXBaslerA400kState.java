/*
 * Default capture settings for one camera, kept in public fields. clone returns the copy made by
 * super.clone, cast to this type, and turns the checked exception into an InternalError.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA400kState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double trt = 857.0e-9;
   public int maxpixline = 2352;
   public int maxlinframe = 1726;
   public double camclock = 50e6;
   public double framerate = 48.0;
   public double exposure = 100.0;
   public int triginput = 110;
   public int trigmode = 99;
   /**
    * Starts at 1 here; in the L304KC state class, bitpack starts at 0.
    */
   public int bitpack = 1;

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerA400kState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
