/*
 * Holds adjustable settings with defaults, trt at 0 and camclock at 60e6 among them; clone copies
 * through Object.clone, and each field here is a primitive, so a copy's fields change
 * independently.
 */
import java.io.Serializable;

class PIXCIDXXDalsaPC30State extends XCAPCaptureAdjustState implements
    Cloneable, Serializable{

    public double trt=0;         // trigger ready time
    public int pixperchanel=4096;

    public double camclock=60e6;
    public double linerate=15.0;		// frames per seconds
    public double exposure=100.0;		// milliseconds
    public int  triginput=110;
    public int  vertinput=109;

    public int ydim=256;

    public Object clone() {
	try {
	    return (PIXCIDXXDalsaPC30State) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
