import java.io.Serializable;

/**
 * Class to save the current state of the argsCommon ("Adjust X" menu).
 */
class PIXCIDXXSVV403State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

  public int trigmode   = 115;
  public int triginput  = 110;

  public double framerate = 15;
  public double maxframerate = 15;
  //-------------------------------Vars----------------------
  // Camera+Pixelformat code.
  public int cameraAndPixelFormat = 0;
  /** bits/sample */
  public int bits = 8;

  /** Selects the pixel format from the SDK camera/format code. */
  public PIXCIDXXSVV403State(int sdkCameraAndFormat) {
      super();
      // This is set after super(), so it replaces the base class value of bayeralg.
      bayeralg = 27;
      // Only codes 10502 and 32784 give 67. Every other code gives 1, and the field initializer of
      // 0 never survives construction.
      if( sdkCameraAndFormat == 10502 ||
          sdkCameraAndFormat == 32784
        ) {
          cameraAndPixelFormat = 67;
      } else {
          cameraAndPixelFormat = 1;// DEFAULT VALUE
      }
  }
  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVV403State. */
  public Object clone () {
    // The checked exception is turned into InternalError, so this override needs no throws clause.
    try{ return (PIXCIDXXSVV403State) super.clone(); }
    catch (CloneNotSupportedException foo) { throw new InternalError();}
  } // clone
} // PIXCIDXXSVV403State
