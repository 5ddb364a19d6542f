import java.io.Serializable;

// holds persistent aspects of the camera state
class PIXCIDXXSVCMV2000State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	
	public int cameraAndPixelFormat = 0;	/* camera and pixelformat */
	public int bits = 10;				/* bits per pixel */ 
	
	/* specific to this camera */
	public int trigmode = 99;        /* trigger mode */
	public int triginput = 110;        /* trigger input selector */
	public double exposure = 20.0;		/* exposure time (msec) */
	public double framerate = 60.0;     /* nominal frame rate (Hz) */
	/**
	 * This equals 1/497, about one frame every 497 seconds.
	 */
	public double minFrameRate = 0.002012072434607646; /* framerate should never be less than this */
	public double maxFrameRate = 360.0;     /* maximum frame rate (Hz) */
	public int bitpack = 1;				/* bit packing (1=packed) */
	
	/**
	 * Codes 17410, 32820 and 17412 get the bayer format; all others stay monochrome.
	 */
	public PIXCIDXXSVCMV2000State(int camera) {
		int format = 1;		/* monochrome */
		
		switch (camera) {
			case 17410: case 32820: case 17412:
				format = 67;	/* bayer */
				break;
		}
		cameraAndPixelFormat = format;
	}
	
	@Override
	public Object clone() {
		try {
		// All fields declared here are primitives, so the shallow copy is enough for them.
		return (PIXCIDXXSVCMV2000State)super.clone();
		} catch (CloneNotSupportedException e) {
			/* unexpected */ 
			throw new InternalError();
		}
	}
}
