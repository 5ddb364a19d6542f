import java.io.Serializable;

/**
* This object is the class used to retain the current adjust state of a 
* Photoresearch920 configuration.
*/

class PIXCIDXXPhotoResearch920State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

/** Camera mode */
	public int mode = 0x73;

/**
* Clone interceptor.
*/
	@Override
	public Object clone() {
		try {
			// The default mode 0x73 is 115, the adjust panel's 16-bit mode.
			return (PIXCIDXXPhotoResearch920State) super.clone();
		} catch (CloneNotSupportedException ave) {
			// The checked exception becomes an unchecked error, so callers need no catch.
			throw new InternalError();
		}
	}

}
