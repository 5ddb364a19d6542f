/*
 * Per-unit capture adjust settings with starting trigger, frame rate, exposure, clock, fpga and
 * bit-packing values; the constructor overrides the inherited bayeralg, and clone returns
 * super.clone() as this type.
 */
import java.io.Serializable;

class PIXCIDXXImperxBobcatState extends XCAPCaptureAdjustState implements Cloneable, Serializable {

   public int trigmode = 99;

   public int triginput = 110;

   public double framerate = 20;
   public double maxframerate = 33;

   public double exposure = 100;
	
   public double camclock = 40000000;
   public int fpga = 0;
   public int bitpack = 0;
	
   // public because cloning
   public PIXCIDXXImperxBobcatState() { 
      super();
      bayeralg = 27;
   }

   public Object clone() { 
      try { return (PIXCIDXXImperxBobcatState) super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
}
