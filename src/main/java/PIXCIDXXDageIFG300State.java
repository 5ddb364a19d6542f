/*
 * Adjust state with no fields of its own; clone returns the inherited copy cast to this class.
 */
import java.io.Serializable;

// PIXCIDXXDageIFG300State methods ...

class PIXCIDXXDageIFG300State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

public Object clone() {
	try {
		return (PIXCIDXXDageIFG300State)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
