/*
 * Holds SI1300 capture adjust settings with their defaults; the constructor's product code picks
 * the camera and pixel format value, 1 for product 7177 and 67 for any other.
 */
import java.io.Serializable;

/**
 * Adjust parameters for the SI1300.
 * @see SiliconImaging1300State
 */
class PIXCIDXXSI1300State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int cameraAndPixelFormat; 
	public int bits; 
	public int trigmode; 
	public double framerate; 
	public double maxframerate; 
	public int triginput; 
	public int strobe; 
	public int bitpack;
	/** Constructor. */
	public PIXCIDXXSI1300State(int product) {
		bits = 12;
		trigmode = 99;
		framerate = 0;
		maxframerate = 15;
		triginput = 110;
		strobe = 110;
		bitpack = 16;
		bayeralg = 27;
		if(product == 7177) {
			cameraAndPixelFormat = 1;
		}
		else {
			cameraAndPixelFormat = 67;
		}
	}
	/** clone */
	public Object clone() {
		// The checked CloneNotSupportedException is turned into InternalError, so callers need no
		// handler.
		try { return (PIXCIDXXSI1300State)super.clone(); }
		catch(CloneNotSupportedException e) { throw new InternalError(); }
	}
}
