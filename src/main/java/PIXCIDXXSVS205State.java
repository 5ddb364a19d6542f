import java.io.Serializable;

/**
 * Class to save the current state of the argsCommon ("Adjust X" menu).
 */
class PIXCIDXXSVS205State extends XCAPCaptureAdjustState implements Cloneable,Serializable {

  // -------------S2-05 Member Data
  /** readout noise level */
  public double rnl = 0.001;
  /** maximum pixels per line */
  public int    maxpixline = 1260;
  /** maximum lines per frame */
  public int    maxlinframe= 1024;
  /** pixel rate */
  public double camclock = 40000000.0;
  /** framerate */
  public double framerate = 21.;
  /** estimated only? */
  public double maxframerate = 21;
  /** For live mode parm sets. */
  public double exposure = 100.0;
  /** trigger input */
  public int triginput = 110;
  /** single or double pulse trigger */
  public int doublepulse = 101;
  /** capture mode */
  public int captureMode = 99;
  /** trigger mode */
  public int trigmode= 99;

  public PIXCIDXXSVS205State() {
    super();
    // This is set after super(), so it replaces the base class value of the inherited bayeralg.
    this.bayeralg = 27; 
  }
  //-----------------------------------------------------------------
  /** Clones this PIXCIDXXSVS205State. */
  public Object clone () {
    // The checked exception is turned into InternalError, so this override needs no throws clause.
    try{ return (PIXCIDXXSVS205State) super.clone(); }
    catch (CloneNotSupportedException foo) { throw new InternalError();}
  } // clone
} // PIXCIDXXSVS205State
