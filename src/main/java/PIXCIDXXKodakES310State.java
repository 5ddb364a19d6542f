import java.io.Serializable;

/**
 * Per-unit ES310 adjustment values. The exposure default is 10 ms rather than the 1 ms used by the
 * other states.
 */
class PIXCIDXXKodakES310State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	// Adjustment parameters for this image source
	public int trigmode = 'c'; // range c,s  (continuous, single shot)
	public double framerate = 15.; // Framerate
	public double exposure = 10.;  // Exposure (milliseconds)

	public int triginput = 'n';
	public double readout = 0.0114915;

	public PIXCIDXXKodakES310State() {}

	/**
	 * Only this class's own fields are known to be primitives and copied independently.
	 */
	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
}
