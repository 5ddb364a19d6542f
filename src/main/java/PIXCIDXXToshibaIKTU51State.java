/*
 * Adds the selected video mode, 102 by default, to the capture adjustment state. clone copies its
 * fields through Object.clone.
 */
import java.io.Serializable;

class PIXCIDXXToshibaIKTU51State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable {
    public int videomode = 102;
    
    public Object clone() {
	try {
	    return (PIXCIDXXToshibaIKTU51State) super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
