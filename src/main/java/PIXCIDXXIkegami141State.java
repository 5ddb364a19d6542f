import java.io.Serializable;

/**
 *	This class represents
 *	the control settings
 *	for a PIXCIDXXIkegami141Adjust2
 *	control panel.
 */

class PIXCIDXXIkegami141State
		extends XCAPCaptureAdjustState 
		implements Cloneable, Serializable {

	/**
	 * In seconds; ratecalc uses it as the smallest reload time.
	 */
	public double rnl = 0.001;

	public int maxpixline = 1260;
	public int maxlinframe = 1024;
	public double camclock = 40.0e6;
	/**
	 * Seconds per count of exsync and prin.
	 */
	public double hperiod = 9.106638739641199e-05;
	/**
	 * In frames per second, capped at maxframerate.
	 */
	public double framerate = 9.5;
	public double maxframerate = 9.5;
	/**
	 * In milliseconds.
	 */
	public double exposure = 100.0;
	public int triginput = 'n';
	public int doublepulse = 'e';
	public int captureMode = 'c';
	public int trigmode = 'c';

	/** Returns a clone of the object. */

	public Object clone() {
		// The class implements Cloneable, so the checked exception is not expected and is turned
		// into an error.
		try {
			return (PIXCIDXXIkegami141State) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
