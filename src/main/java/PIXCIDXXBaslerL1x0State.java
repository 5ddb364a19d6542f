/*
 * Default capture settings for one camera, kept in public fields. clone returns the super.clone
 * copy cast to this type.
 */
import java.io.Serializable;

class PIXCIDXXBaslerL1x0State extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double trt = 857.0e-9;
   public int pixperchanel = 1024;
   public double camclock = 62.5e6;
   /**
    * Holds a character literal, 'c', stored as an int.
    */
   public int linemode = 'c';
   public double linerate = 15.0;
   public double exposure = 100.0;
   public int triginput = 110;
   public int vertinput = 109;
   public int ydim = 256;

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerL1x0State)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
