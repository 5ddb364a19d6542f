/*
 * Holds the per-unit capture adjustment values for one camera model as public fields; clone
 * delegates to the superclass and turns CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXTeliCSB4000State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{   
    public double trt = 8.57e-07;           //transfer scan time
    public double camclock = 3.3333E07;
    public double framerate = 7.29;
    public double exposure = 100;
    public int triginput = 110;
    public int trigmode = 99;
    
    public PIXCIDXXTeliCSB4000State(int xi) {
    }

    public Object clone() {
	try {
	    return	((PIXCIDXXTeliCSB4000State) super.clone());
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
