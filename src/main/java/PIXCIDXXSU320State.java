/*
 * Cloneable, serializable settings for the adjustment window: trigger mode, control mode, trigger
 * input, frame rate and exposure, plus limits the window fills in itself.
 */
import java.io.Serializable;

class PIXCIDXXSU320State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable {
	   

    public int trigmode;
    public int control;
    public double framerate;
    public double exposure;
    public int triginput;
    public double expmin;
    public double expmax;
    public double frameratemin;
    public double frameratemax;
    public double framevalid;
    public double camclock;
    
	    /**
	     * Defaults are Continuous, Free Run, 15 Hz, exposure 1.0 and no trigger input; the limit
	     * fields stay 0 until set.
	     */
	    PIXCIDXXSU320State() {
        trigmode = 99;
        control = 102;
        framerate = 15D;
        exposure = 1.0D;
        triginput = 110;
    }
	    
	    /**
	     * Shallow copy; the fields declared here are primitives, so a copy shares none of them.
	     */
	    public Object clone() {
	        PIXCIDXXSU320State pixcidxxsu320state;
	        try {
	            pixcidxxsu320state = (PIXCIDXXSU320State)super.clone();
	        }
	        catch(CloneNotSupportedException clonenotsupportedexception) {
	            throw new InternalError();
	        }
	        return pixcidxxsu320state;
	    }
	

}
