import java.io.Serializable;

/**
 * Class to save the current state of the argsCommon ("Adjust X" menu).
 */
class PIXCIDXXSVV022State extends XCAPCaptureAdjustState implements Cloneable,Serializable {
  //-------------------------------Vars--------------------
  // Camera+Pixelformat code.
  public int cameraAndPixelFormat = 0;
  /** #bits/sample. */
  public int bits = 10;

  /** Selects the pixel format from the SDK camera/format code. */
  public PIXCIDXXSVV022State(int sdkCameraAndFormat) {
    super();
    // This is set after super(), so it replaces the base class value of bayeralg.
    bayeralg = 27;
    // Only code 10512 gives 67. Every other code gives 1, and the field initializer of 0 is always
    // overwritten.
    if(sdkCameraAndFormat == 10512) {
        cameraAndPixelFormat = 67;
    } else {
       cameraAndPixelFormat = 1;
    }
  } // constructor!
  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVV022State. */
  public Object clone () {
    try{ return (PIXCIDXXSVV022State) super.clone(); }
    catch (CloneNotSupportedException foo) { throw new InternalError();}
  } // clone
} // PIXCIDXXSVV022State
