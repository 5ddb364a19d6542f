import java.io.Serializable;

/**
 * Everything in the State class is serializable. Don't make any
 * enhancements to the State that make it non-serializable on the surface of it
 * (for instance, field of type MuiRad, many types from awt, Menus, Panels,
 * Frames, Cards, and MuiInpts or their ilk),
 */

class PIXCIDXXDalsaCAD1State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

   /**
    * Choices are stored as character codes in int fields and compared against char literals.
    */
   public int trigmode = 'c';
   public int control = 'f';
   public double framerate = 15.0;
   public double exposure = 1.0;
   public int triginput = 'n';
   public int dataclock = '8';
   public int binningop = '0';
   public int binningmd = '0';
   public int binsel = 0;
   public int freqsel = 0;
   /**
    * The adjust panel rewrites these on construction and in setConstraints.
    */
   double expmin, expmax, frameratemin, frameratemax;
   double trt;
   double framevalid;
   double camclock;
   int pixperchanel;
   int bitperpixel;
 
   @Override
   public Object clone() { 
      try { 
         return (PIXCIDXXDalsaCAD1State) super.clone(); 
      }
      catch (CloneNotSupportedException ex) {
         // Unreachable, since this class implements Cloneable.
         throw new InternalError(); 
      }
   }
}
