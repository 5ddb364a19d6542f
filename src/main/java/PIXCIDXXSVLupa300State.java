import java.io.Serializable;

// holds persistent aspects of the camera state
class PIXCIDXXSVLupa300State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	public int cameraAndPixelFormat = 0;	/* camera and pixelformat */
	public int bits = 10;				/* bits per pixel */
	public int camReInit = 0;			/* zero iff re-init not needed */

	/* specific to this camera */
	public int trigmode = 99;        /* trigger mode */
	public double framerate = 0.0;		/* frame rate (fps) (live capture) (0.0=fastest) */
	public double exposure = 20.0;		/* exposure time (msec) */
	public double maxframerate = 15.0;  /* trigger rate (Hz) (for alignment) */
	public int triginput = 110 ;       /* trigger input selector */
	public int strobepolarity = 112;	/* strobe polarity */
	public int bitpack = 1;				/* bit packing (1=packed) */

	/**
	 * Codes 15106 and 32792 get the bayer format. All others stay monochrome, and bits stays 10.
	 */
	public PIXCIDXXSVLupa300State(int camera) {
		int format = 1;		/* monochrome */
		bayeralg = 27;

		switch (camera) {
		case 15106: 
		case 32792:
			format = 67;	/* bayer */
			break;
		}
		
		cameraAndPixelFormat = format;
	}

	@Override
	public Object clone() {
		try {
			// All fields declared here are primitives, so the shallow copy needs no further step
			// for them.
			PIXCIDXXSVLupa300State clone = (PIXCIDXXSVLupa300State)super.clone();
			
			return clone;
		} catch (CloneNotSupportedException e) {
			/* unexpected */ 
			throw new InternalError();
		}
	}
}
