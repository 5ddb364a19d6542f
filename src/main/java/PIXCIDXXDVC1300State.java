/*
 * Holds the serializable DVC1300 panel settings: trigger codes, integration, frame rate with its
 * range, a step size, a row value and a camera-and-pixel format code. clone delegates to the
 * superclass.
 */
import java.io.Serializable;

class PIXCIDXXDVC1300State extends XCAPCaptureAdjustState implements
Cloneable, Serializable {
	public int trigmode = 's';
	public int triginput = 'n';

	public double integration = 1.0;
	public double framerate = 12;

	// Change to some nominal from lowest to highest.
	public double frameratemin = 0;
	public double frameratemax = 12;

	public double pixcistep = 0.00008075;

	public int cameraAndPixelFormat = 0;
	public int rnl = 1038;

	public PIXCIDXXDVC1300State(int pixelsx, int pixelsy, int bybits) {
		bayeralg = 0;
		// The format code depends only on the dimensions and bit depth passed in, since isColor's
		// answer picks 67 or 1.
		if (PIXCIDXXDVC1300Adjust3.isColor(pixelsx, pixelsy, bybits))
			cameraAndPixelFormat = 67;
		else
			cameraAndPixelFormat = 1;
	}

	public Object clone() {
		try {
			PIXCIDXXDVC1300State x = (PIXCIDXXDVC1300State) super.clone();
			return (Object) x;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
