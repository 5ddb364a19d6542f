/*
 * Adjustment state adding a lines-per-image count, default 256; clone copies fields through
 * super.clone.
 */
import java.io.Serializable;

class PIXCIDXXReticonLD2040State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public int ydim = 256;

	public PIXCIDXXReticonLD2040State() {
   	}
	
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
