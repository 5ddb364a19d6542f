import java.io.Serializable;

/**
 * Per-unit ES10 adjustment values, with the same trigger encoding as the 6.3i state.
 */
class PIXCIDXXKodakES10State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	// Adjustment parameters for this image source
	public int trigmode = 'c'; // range c,s  (continuous, single shot)
	public double framerate = 15.; // Framerate
	public double exposure = 1.;  // Exposure (milliseconds)

	public int triginput = 'n';
	public double delay1 = 40.1;
	public int lineinpixels = 1272;
	public int frameinlines = 512;
	public double maxframerate = 30;

	/**
	 * Sets bayeralg after the superclass constructor, so instances start with 27 instead of the
	 * inherited default.
	 */
	public PIXCIDXXKodakES10State() {
		// Override the default Bayer algorithm
		this.bayeralg = 27; }

	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
}
