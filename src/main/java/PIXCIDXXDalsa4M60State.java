/*
 * Adjust state that adds timing, rate, exposure, trigger and bit packing defaults to the inherited
 * fields, and copies itself through clone.
 */
import java.io.Serializable;

// PIXCIDXXDalsa4M60State methods ...

class PIXCIDXXDalsa4M60State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

/* factory defaults */

	public double trtl = 0.0006;
	public double trt = 0.0;
	public int pixperchanel = 1400;
	public double camclock = 8.0e7;
	public double framerate = 15.0;
	public double exposure = 100.0;
	public int triginput = 110;
	public int trigmode = 99;
	public int bitpack = 1;

public Object clone() {
	try {
		return (PIXCIDXXDalsa4M60State)super.clone();
		} catch (CloneNotSupportedException e) {
			// InternalError is unchecked, so callers of clone need no try block.
			throw new InternalError();
		}
	}


}
