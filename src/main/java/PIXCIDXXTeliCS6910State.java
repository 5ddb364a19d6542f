/*
 * Holds the per-unit capture adjustment values for one camera model as public fields; clone
 * delegates to the superclass and turns CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXTeliCS6910State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{   
    public double trt = 8.57e-07;           //transfer scan time
    public double camclock = 2.45454E07;
    public double framerate = 30.0;
    public double exposure = 100;
    public int triginput = 110;
    public int trigmode = 99;
    
    public PIXCIDXXTeliCS6910State(int xi) {
    }

    public Object clone() {
	try {
	    return	((PIXCIDXXTeliCS6910State) super.clone());
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
