/*
 * Default capture settings for one camera, kept in public fields. The constructor changes an
 * inherited field, and clone gives callers a separate copy they can edit.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA300State extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double trt = 857.0e-9;
   public int maxpixline = 1004;
   public int maxlinframe = 1004;
   public double camclock = 18e6;
   public double framerate = 15.0;
   public double exposure = 100.0;
   public int triginput = 110;
   public int trigmode = 99;
   public PIXCIDXXBaslerA300State(){
      // Runs only for objects built with new; Java deserialization skips this constructor, so it
      // does not reapply this value.
      bayeralg = 27;
   }

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerA300State)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
