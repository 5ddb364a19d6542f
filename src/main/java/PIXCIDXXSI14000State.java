/*
 * Holds SI14000 capture adjust settings with their defaults, starting at 8 bits; product 7185
 * picks camera and pixel format 1, and any other product picks 67.
 */
import java.io.Serializable;

/**
 * Adjust parameters for the SI14000.
 * @see SiliconImaging14000State
 */
class PIXCIDXXSI14000State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int bits;
	public double framerate;
	public int bitpack;
	public int cameraAndPixelFormat;
	/** Constructor. */
	public PIXCIDXXSI14000State(int product) {
		super();
		bits = 8;
		framerate = 0;
		bitpack = 16;
		bayeralg = 27;
		if(product == 7185) {
			cameraAndPixelFormat = 1;
		}
		else {
			cameraAndPixelFormat = 67;
		}
	}
	/** clone */
	public Object clone() {
		// Rethrows the checked clone exception as InternalError, so callers need no handler.
		try { return (PIXCIDXXSI14000State)super.clone(); }
		catch(CloneNotSupportedException e) { throw new InternalError(); }
	}
}
