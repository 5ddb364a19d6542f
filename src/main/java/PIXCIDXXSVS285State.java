import java.io.Serializable;

/**
 * Class to save the current state of the argsCommon ("Adjust X" menu).
 */
class PIXCIDXXSVS285State extends XCAPCaptureAdjustState implements Cloneable,Serializable {

  // -------------S2-85 Member Data
  /** readout noise level */
  public double rnl = 0.001;
  /** maximum pixels per line */
  public int    maxpixline = 1360;
  /** maximum lines per frame */
  public int    maxlinframe= 1024;
  /** pixel rate */
  public double camclock = 29500000.0;
  /** framerate */
  public double framerate = 15.0;
  /** estimated only? */
  public double maxframerate = 15.0;
  /** For live mode parm sets. */
  public double exposure = 500.0;
  /** trigger input */
  public int triginput = 110;
  /** trigger mode */
  public int trigmode= 99;

  public PIXCIDXXSVS285State() {
    super();
    // This is set after super(), so it replaces the base class value of the inherited bayeralg.
    this.bayeralg = 27; 
  }

  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVS285State. */
  public Object clone () {
    // The checked exception is turned into InternalError, so this override needs no throws clause.
    try{ return (PIXCIDXXSVS285State) super.clone(); }
    catch (CloneNotSupportedException foo) { throw new InternalError();}
  } // clone
} // PIXCIDXXSVS285State
