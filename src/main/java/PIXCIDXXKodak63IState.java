import java.io.Serializable;

/**
 * Per-unit adjustment values for the 6.3i panel. trigmode and triginput hold character codes as
 * ints.
 */
class PIXCIDXXKodak63IState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	// Adjustment parameters for this image source
	public int trigmode = 'c'; // range c,s  (continuous, single shot)
	public double framerate = 15.; // Framerate
	public double exposure = 1.; // Exposure (milliseconds)

	/**
	 * Range n, +, - (none, rising edge, falling edge).
	 */
	public int triginput = 'n';

	public PIXCIDXXKodak63IState() { }

	/**
	 * The fields declared here are primitives, so the clone's copies of them are independent of
	 * the original.
	 */
	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
}
