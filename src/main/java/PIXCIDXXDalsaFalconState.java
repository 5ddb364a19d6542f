/*
 * Holds adjustable settings with defaults, such as frame rate 15.0 and exposure 100.0; clone
 * copies them field by field through Object.clone, and each field declared here is a primitive.
 */
import java.io.Serializable;

class PIXCIDXXDalsaFalconState extends XCAPCaptureAdjustState implements
    Cloneable, Serializable{

    public double trt=0;         // trigger ready time
    public int pixperchanel=1400;
    public double camclock=80e6;
    public double framerate=15.0; // frames per seconds
    public double exposure=100.0; // milliseconds
    public int triginput=110;
    public int trigmode=99;

    public Object clone() {
	try {
	    return (PIXCIDXXDalsaFalconState) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
