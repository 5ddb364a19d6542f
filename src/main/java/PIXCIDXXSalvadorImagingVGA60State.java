/*
 * Holds capture settings for this camera with their defaults, for example framerate 60, exposure
 * 10 and nframesave 4. The constructor ignores dspn.
 */
import java.io.Serializable;

class PIXCIDXXSalvadorImagingVGA60State
extends XCAPCaptureAdjustState
implements Cloneable, Serializable
{

	public double trt = 0;
	public double framerate = 60;
	public double exposure = 10;
	public int triginput = 110;
	public int trigmode = 99;
	public int cameraAndPixelFormat = 0;
	public int smearing = -4;
	public int frameave = 0;
	public int flathistogram = 0;
	public int nframesave = 4;

	public PIXCIDXXSalvadorImagingVGA60State(int dspn) {
	}

	public Object clone() {
		try {
			return (PIXCIDXXSalvadorImagingVGA60State) super.clone();
		} catch (CloneNotSupportedException ex) {
			// A failed super.clone becomes an unchecked InternalError, so clone declares no
			// checked exception.
			throw new InternalError();
		}
	}
}
