/*
 * Cloneable, serializable adjust state adding a bit depth, 16 by default, that the Lumitron panels
 * write into the video format.
 */
import java.io.Serializable;

class PIXCIDXXLumitronECS320State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public int bits = 16;

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
