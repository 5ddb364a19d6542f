import java.io.Serializable;

/**
*Hitachi KP-FM500WCL camera mode and acquisition parameters for Console.
*<p>
*Declared package private.
*/
class PIXCIDXXHitachiKPFM500WCLState extends XCAPCaptureAdjustState
	implements Cloneable, Serializable {

	public int trigmode = 115;
	public int triginput = 110;
	public double exposure = 1.0;
	public double framerate = 60.0;
	public int bitpack = 1;

	public PIXCIDXXHitachiKPFM500WCLState () {
	}

	public Object clone () {
		try {
			// Shallow copy; every field declared here is a primitive, so edits to the copy don't
			// reach the original.
			return (PIXCIDXXHitachiKPFM500WCLState)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError ();
		}
	}
}
