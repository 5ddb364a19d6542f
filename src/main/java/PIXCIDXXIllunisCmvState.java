import java.io.Serializable;

/**
 *	This class represents
 *	the control settings
 *	for a PIXCIDXXIllunisCmvAdjust
 *	control panel.
 */

class PIXCIDXXIllunisCmvState
		extends XCAPCaptureAdjustState 
		implements Cloneable, Serializable {

	public int trigmode = 'c';
	public int triginput = 'n';

	public double framerate = 5.0;
	public double exposure = 100.0;

	public int bitpack = 1;
	/**
	 * framerate starts at 5.0, below this maximum.
	 */
	public double maxframerate = 30.0;

	public PIXCIDXXIllunisCmvState() {
		// Overrides the bayeralg default inherited from XCAPCaptureAdjustState.
		bayeralg = 27;
	}

	/** Returns a clone of the object. */

	public Object clone() {
		// Returns a shallow copy; the exception is not expected because the class implements
		// Cloneable.
		try {
			return (PIXCIDXXIllunisCmvState) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
