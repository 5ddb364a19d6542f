/*
 * Holds SI1920 capture adjust settings with their defaults, including separate strobe polarity and
 * output values; product 7182 picks camera and pixel format 1, and any other product picks 67.
 */
import java.io.Serializable;

/**
 * Adjust parameters for the SI1920.
 * @see SiliconImaging1920State
 */
class PIXCIDXXSI1920State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int cameraAndPixelFormat; 
	public int bits; 
	public int trigmode; 
	public double framerate; 
	public double maxframerate; 
	public int triginput; 
	public int strobepol;
	public int strobeout; 
	public int bitpack;
	/** Constructor. */
	public PIXCIDXXSI1920State(int product) {
		bits = 12;
		trigmode = 99;
		framerate = 0;
		maxframerate = 15;
		triginput = 110;
		strobepol = 112;
		strobeout = 48;
		bitpack = 16;
		bayeralg = 27;
		if(product == 7182) {
			cameraAndPixelFormat = 1;
		}
		else {
			cameraAndPixelFormat = 67;
		}
	}
	/** clone */
	public Object clone() {
		// The checked clone exception becomes InternalError, so callers need no handler.
		try { return (PIXCIDXXSI1920State)super.clone(); }
		catch(CloneNotSupportedException e) { throw new InternalError(); }
	}
}
