/*
 * Default capture settings for one camera, kept in public fields with starting values. Its clone
 * returns the super.clone copy cast to this type and converts the checked exception into an
 * InternalError.
 */
import java.io.Serializable;

class PIXCIDXXBaslerL100kState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double trt = 857.0e-9;
   public int pixperchanel = 1024;
   public double camclock = 62.5e6;
   public double linerate = 15.0;
   public double exposure = 100.0;
   public int triginput = 110;
   public int vertinput = 109;
   public int ydim = 256;

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerL100kState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
