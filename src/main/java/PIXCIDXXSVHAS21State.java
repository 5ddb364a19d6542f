import java.io.Serializable;

// holds persistent aspects of the camera state
class PIXCIDXXSVHAS21State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	
  public int bits = 12;						      /* bits per pixel */
  
  /* specific to this camera */
  public int trigmode = 99;			/* trigger mode */
  public double framerate = 0.0;			/* frame rate (fps) (live capture) (0.0=fastest) */
  public double exposure  = 20.0; 		/* exposure time (msec) */
  public double maxframerate = 15.0;		/* trigger rate (Hz) (for alignment) */
  public int triginput = 110; 		/* trigger input selector */
  public int strobepolarity = 112;	/* strobe polarity */
  public int bitpack = 1;					/* bit packing (1=packed) */
  public int camReInit = 0;			/* zero iff re-init not needed */
  
  /**
   * The camera code is ignored, and no format field exists here, so every field keeps its declared
   * default.
   */
  public PIXCIDXXSVHAS21State(int camera) {
  }

  @Override
  public Object clone() { 
    try {
      // All fields declared here are primitives, so the shallow copy needs no further step for
      // them.
      return (PIXCIDXXSVHAS21State)super.clone();
    } catch (CloneNotSupportedException e) {
      /* unexpected */ 
      throw new InternalError();
    }
  }
}
