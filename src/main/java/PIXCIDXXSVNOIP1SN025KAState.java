import java.io.Serializable;

/**
 * Class to save the current state of the argsCommon ("Adjust X" menu).
 */ 
class PIXCIDXXSVNOIP1SN025KAState extends XCAPCaptureAdjustState implements Cloneable,Serializable {
  /** Selects the pixel format from the SDK camera/format code. */
  public PIXCIDXXSVNOIP1SN025KAState(int sdkCameraAndFormat) {
	super();

    // Only codes 32830 and 10520 give 67. Every other code, including 0 or a negative one, gives
    // 1. The field initializer of 0 runs before this body, so it is always overwritten.
    if(sdkCameraAndFormat==32830||
       sdkCameraAndFormat==10520) {
        cameraAndPixelFormat=67;
    } else {
       cameraAndPixelFormat = 1;
    }
  } // Cons
  //-------------------------------Vars----------------------
  public int cameraAndPixelFormat = 0;
  public int trigmode   = 99;
  public int triginput  = 110;
  /**
   * [Parms] Exposure.
   */
  public double exposure = 20.0;

  public double framerate = 60;
  // ---------------- SVNOIP1SN025KA Specific Parameters:
  public int bitpack=1;
  public int useCamAoi = 1;
  public int xx=9;

  // ---------------------------------------METHODS:::
  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVNOIP1SN025KAState. */
  public Object clone () {
    try{ return (PIXCIDXXSVNOIP1SN025KAState) super.clone(); }
    catch (CloneNotSupportedException foo) { throw new InternalError();}
  } // clone
} // PIXCIDXXSVNOIP1SN025KAState
