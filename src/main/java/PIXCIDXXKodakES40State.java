/*
 * Cloneable, serializable adjust settings holding defaults for trigger mode and input, frame rate
 * and its maximum, exposure, camclock and fval.
 */
import java.io.Serializable;

class PIXCIDXXKodakES40State extends XCAPCaptureAdjustState implements Cloneable, Serializable  {
    public int trigmode = 99;
    public double framerate = 15.;
    public double maxframerate = 15.;
    public double exposure = 1.;
    public int triginput = 110;
    public double camclock = 20e6;
    public double fval = .054;

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
