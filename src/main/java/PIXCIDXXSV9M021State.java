import java.io.Serializable;

// holds persistent aspects of the camera state
class PIXCIDXXSV9M021State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	public int cameraAndPixelFormat = 0;	/* camera and pixelformat */
	public int bits = 12;				/* bits per pixel */
	public int bitpack = 1;					/* bit packing (1=packed) */
	
	/* Generated */
	public int camReInit = 0;				/* zero iff re-init not needed */

	/* specific to this camera */
	public int trigger = 110;				/* trigger input selector */
	public int mode    = 99;				/* trigger mode */
	public double framerate = 0.0;			/* frame rate (fps) (live capture) (0.0=fastest) */
	/**
	 * 0.0002 fps is one frame every 5000 seconds.
	 */
	public double minFrameRate = 0.0002; /* framerate should never be less than this */
	public double exposure = 20.0;			/* exposure time (msec) */
	public double maxframerate = 15.0;		/* trigger rate (Hz) (for alignment) */
	public int smaoutSI4 = 0;				/* SMA-OUT selector */
	
	/**
	 * Only codes 10514 and 32822 get the bayer format. Every other code stays monochrome, and bits
	 * stays 12 whatever the camera.
	 */
	public PIXCIDXXSV9M021State(int camera) {
		int format = 1;		/* monochrome */
		bayeralg = 27;
		switch (camera) {
		case 10514: case 32822:
			format = 67;	/* bayer */
			break;
		}
	
		cameraAndPixelFormat = format;
	}

	public Object clone() { 
		try {
			// All fields declared here are primitives, so the shallow copy needs no further step
			// for them.
			return (PIXCIDXXSV9M021State)super.clone();
		} catch (CloneNotSupportedException e) {
			/* unexpected */ 
			throw new InternalError();
		}
	}
}
