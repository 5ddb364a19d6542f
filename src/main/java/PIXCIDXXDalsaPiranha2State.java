/*
 * Holds adjustable settings with defaults, including trt at 8.57e-07 and pixperchanel at 1024;
 * clone copies through Object.clone, and each field here is a primitive, so copies stay
 * independent in these fields.
 */
import java.io.Serializable;

class PIXCIDXXDalsaPiranha2State extends XCAPCaptureAdjustState implements
    Cloneable, Serializable{

    public double trt=8.57e-07;         // trigger ready time
    public int pixperchanel=1024;

    public double camclock=40e6;
    public double linerate=15.0;		// frames per seconds
    public double exposure=100.0;		// milliseconds
    public int  triginput=110;
    public int  vertinput=109;

    public int ydim=256;

    public Object clone() {
	try {
	    return (PIXCIDXXDalsaPiranha2State) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
