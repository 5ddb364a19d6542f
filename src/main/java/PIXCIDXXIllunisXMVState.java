/*
 * Per-unit capture adjust settings with starting trigger, clock, frame rate, exposure and frame
 * timing values; clone returns super.clone() as this type.
 */
import java.io.Serializable;

class PIXCIDXXIllunisXMVState extends XCAPCaptureAdjustState implements Cloneable, Serializable {

   public int trigmode = 99;

   public int triginput = 110;

   public double camclock = 30000000;

   public double framerate = 5;

   /**
    * Matches 1 / minframetime, rounded: 1 / 0.02048 ≈ 48.83.
    */
   public double maxframerate = 48.83;

   public double exposure = 100;

   public double minframetime = 0.02048;
   public int hcount = 692;
   public int vcount = 1010;
   public double vsynctime = 0.02048;
	
   // public because cloning
   public PIXCIDXXIllunisXMVState() { 
      super();
      bayeralg = 27;
   }

   public Object clone() { 
      try { return (PIXCIDXXIllunisXMVState) super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
}
