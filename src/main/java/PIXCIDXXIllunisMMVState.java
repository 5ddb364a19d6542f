import java.io.Serializable;

/**
 *	This class represents
 *	the control settings
 *	for a PIXCIDXXIllunisMMVAdjust
 *	control panel.
 */

class PIXCIDXXIllunisMMVState
		extends XCAPCaptureAdjustState 
		implements Cloneable, Serializable {

	public int trigmode = 'c';
	public int triginput = 'n';

	public double camclock = 34.4e6;
	public double framerate = 20;
	/**
	 * Roughly the reciprocal of minframetime: 1 / 0.02048 = 48.83.
	 */
	public double maxframerate = 48.83;
	public double exposure = 100.0;
	public double minframetime = 0.02048;
	public int hcount = 692;
	public int vcount = 1010;
	public double vsynctime = 0.02048;

	public PIXCIDXXIllunisMMVState() {
		// Overrides the bayeralg default inherited from XCAPCaptureAdjustState.
		bayeralg = 27;
	}

	/** Returns a clone of the object. */

	public Object clone() {
		try {
			return (PIXCIDXXIllunisMMVState) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
