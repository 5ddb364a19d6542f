/*
 * Default capture settings for one camera, kept in public fields, with a clone that returns the
 * copy cast to this type.
 */
import java.io.Serializable;

class PIXCIDXXBaslerAviatorState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public int trigmode = 's';
   public double framerate = 0.0;
   public double exposure = 20.0;
   public double maxframerate = 30;
   public int triginput = 110;
   public double camclock = 85000000;
   public int bitpack=1;
   public int cc1polarity = '+';
   public int binning = 0x0101;
   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerAviatorState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
