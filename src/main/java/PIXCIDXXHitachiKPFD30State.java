import java.io.Serializable;

/**
*Hitachi KP-FD30 camera mode and acquisition parameters for Console.
*<p>
*Declared package private.
*/
class PIXCIDXXHitachiKPFD30State extends XCAPCaptureAdjustState implements Cloneable,
	Serializable {

	public int trigmode = 115;
	public int triginput = 110;
	public double integration = 1.0;
	public double framerate = 60.0;
	public double minframetime = 0.017121;
	public double camclock = 25.0 * 1e6;

	public PIXCIDXXHitachiKPFD30State () {
	}

	public Object clone () {
		try {
			// Shallow copy; fields declared here are primitives, so the copy doesn't share them.
			return (PIXCIDXXHitachiKPFD30State)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError ();
		}
	}
}
