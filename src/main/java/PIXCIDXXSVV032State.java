import java.io.Serializable;

/**
 * Class to save the current state of the argsCommon ("Adjust X" menu).
 */
class PIXCIDXXSVV032State extends XCAPCaptureAdjustState implements Cloneable,Serializable {
  //-------------------------------Vars--------------------
  // Camera+Pixelformat code.
  public int cameraAndPixelFormat = 0;
  /** bits/sample */
  public int bits = 10;
  /** bit packing */
  public int bitpack = 1;
  /** trigger mode */
  public int trigmode = 99;
  /** For live mode. */
  public double framerate = 0.;
  /** estimated only */
  public double maxframerate = 60.;
  public double resetdelay = 0.01;
  public int triginput = 110;
  public double linepulses = 800.0;
  /** minimum rnl */
  public int minrnl = 525;

  /** Selects the pixel format from the SDK camera/format code. */
  public PIXCIDXXSVV032State(int sdkCameraAndFormat) {
    super();
    // This is set after super(), so it replaces the base class value of bayeralg.
    bayeralg = 27;
    // Only codes 10508, 32814 and 10512 give 67. Every other code gives 1, and the field
    // initializer of 0 never survives construction.
    if( sdkCameraAndFormat == 10508 ||
        sdkCameraAndFormat == 32814 ||
        sdkCameraAndFormat == 10512
      ) {
        cameraAndPixelFormat = 67;
    } else {
        cameraAndPixelFormat = 1;// DEFAULT VALUE
    } // 
  } // constructor
  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVV032State. */
  public Object clone () {
    try{ return (PIXCIDXXSVV032State) super.clone(); }
    catch (CloneNotSupportedException foo) { throw new InternalError();}
  } // clone
} // PIXCIDXXSVV032State
