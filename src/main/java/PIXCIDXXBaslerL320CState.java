/*
 * Default capture settings for one camera, kept in fields with starting values, with a clone that
 * returns a typed copy.
 */
import java.io.Serializable;

class PIXCIDXXBaslerL320CState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   double trt = 857.0e-9;
   int pixperchanel = 1024;
   double camclock = 60e6;
   public double linerate = 5000;
   public double exposure = 10000;
   public int triginput = 110;
   public int lineshift = 0;
   public int vertinput = 109;
   public int ydim = 256;

   /**
    * The body is empty; the defaults come only from the field initializers.
    */
   public PIXCIDXXBaslerL320CState(){
   }

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerL320CState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
