import java.io.Serializable;

//
// PIXCIpxx state of custom XCIMAGE extensions, when used in a panel.
//
class FWLIBDVC1300State extends XCAPCaptureAdjustState
	implements Cloneable, Serializable {

	public int cameraAndPixelFormat = 0;    // Scratch variable for recalling the
	                                        // cameraAndPixelFormat parameter.

	// Constructor.
	public FWLIBDVC1300State(int family, int unit, int model) {
		bayeralg = 0;
		// Color models start with format code 67 and others with 1; muiAction applies the same
		// pair when the camera model changes.
		if (PIXCIDXXDVC1300Adjust3.isColor(family, unit, model))
			cameraAndPixelFormat = 67;
		else
			cameraAndPixelFormat = 1;
	}

	public Object clone() {
		try {
			return (FWLIBDVC1300State) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
