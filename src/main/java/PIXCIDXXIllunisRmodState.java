/*
 * Per-unit capture adjust settings with starting trigger, frame rate, maximum frame rate, exposure
 * and bit-packing values; clone returns super.clone() as this type.
 */
import java.io.Serializable;

class PIXCIDXXIllunisRmodState extends XCAPCaptureAdjustState implements Cloneable, Serializable {

   public int trigmode = 99;

   public int triginput = 110;

   public double framerate = 5.0;

   public double exposure = 100.0;

   public int bitpack = 1;
	
   public double maxframerate = 30.0;
	
   // public because cloning
   public PIXCIDXXIllunisRmodState() { 
      super();
      // Assigned after super() so it overrides the inherited default.
      bayeralg = 27;
   }

   public Object clone() { 
      try { return (PIXCIDXXIllunisRmodState) super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
}
