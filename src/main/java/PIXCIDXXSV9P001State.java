import java.io.Serializable;

// holds persistent aspects of the camera state
class PIXCIDXXSV9P001State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	
  public int cameraAndPixelFormat = 0;	/* camera and pixelformat */
  public int bits = 12;			    	/* bits per pixel */
  
  /* specific to this camera */
  public int mode    = 99;		/* trigger mode */
  
  public double framerate = 0.0;   	/* frame rate (fps) (live capture) (0.0=fastest) */
  public double exposure  = 20.0; 	/* exposure time (msec) */ 
  public double maxframerate = 15.0; /* trigger rate (Hz) (for alignment) */
  public int trigger = 110; 		/* trigger input selector */
  
  /**
   * Only code 10504 gets the bayer format. As the last case, it leaves the switch without a break.
   */
  public PIXCIDXXSV9P001State(int camera) {
    int format = 1;		/* monochrome */
    bayeralg = 27;
    switch (camera) {
      case 10504: 
        format = 67;	/* bayer */
    }
    cameraAndPixelFormat = format;
  }

  @Override
  public Object clone() { 
    try {
      // All fields declared here are primitives, so the shallow copy needs no further step for
      // them.
      return (PIXCIDXXSV9P001State)super.clone();
    } catch (CloneNotSupportedException e) {
      /* unexpected */ 
      throw new InternalError();
    }
  }
}
