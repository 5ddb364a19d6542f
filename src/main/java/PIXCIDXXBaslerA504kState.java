/*
 * Default capture settings for one camera, kept in public fields with starting values, plus a
 * clone that copies the object. This class has the most fields of the state classes here,
 * including timing values such as linetime, trt and integrb.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA504kState extends XCAPCaptureAdjustState
implements Cloneable, Serializable{
   //Use adjstate
   public double linetime = 82600.0e-9;
   public double trt = 2.000e-6;
   public double integrb = 57.0e-6;
   public int pixperchanel = 1300;
   public double camclock = 18e6;
   public double pixcistep = 4500e3;
   public int trigmode = 99;
   public double framerate = 11.75;
   public double maxframerate = 500.0;
   public double minexposure = 10.0;
   public double exposure = 100.0;
   public int triginput = 110;
   public double fv = 0.085176;
   public int cameraAndPixelFormat = 0;
   public int maxnomfr = 500;

   public PIXCIDXXBaslerA504kState(){
      // Overrides the inherited default only for objects built with new; deserialized objects do
      // not run this constructor.
      bayeralg = 27;
   }

   @Override
   public Object clone() {
      try{
         return (PIXCIDXXBaslerA504kState)super.clone();
      }catch(CloneNotSupportedException e){//this should never happen
         throw new InternalError();
      }
   }
}
