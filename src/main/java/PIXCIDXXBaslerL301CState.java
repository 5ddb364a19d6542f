/*
 * Default capture settings for one camera, kept in public fields. Here linerate and maxlinerate
 * both start at 5000.
 */
import java.io.Serializable;

class PIXCIDXXBaslerL301CState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public int pixperchanel = 2048;
   public double camclock = 60e6;
   public double linerate = 5000;
   public double maxlinerate = 5000;
   public double exposure = 100;
   public int triginput = 110;
   public int lineshift = 0;
   public int vertinput = 109;
   public int ydim = 256;

   /**
    * The body is empty; the values come from the field initializers and the implicit superclass
    * constructor.
    */
   public PIXCIDXXBaslerL301CState(){
   }

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerL301CState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
