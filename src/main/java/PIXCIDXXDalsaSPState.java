/*
 * Holds adjustable settings; clone copies through Object.clone, and since each field declared here
 * is a primitive, editing a copy's fields leaves the original's alone.
 */
import java.io.Serializable;

class PIXCIDXXDalsaSPState extends XCAPCaptureAdjustState implements
    Cloneable, Serializable{

    public double linerate=15.0;		// frames per seconds
    public double exposure=1.0;		// milliseconds
    public double clktocam=1.0;
    public double camsclk=1.0;
    public int  trigprin=101;
    public int  triginput=110;
    public int  vertinput=109;
    public int  drvcamclock=105;
    public double expmin=0.0;		// milliseconds
    /**
     * Every field from expmax through speedop has no initializer, so each starts at 0 or 0.0 in a
     * new instance.
     */
    public double expmax;		// milliseconds
    public double lineratemin;	// frames per seconds
    public double lineratemax;	// frames per seconds
    public double trt;		// in clocks
    public double tbl;		// in pixperchannels
    public double trtb;
    public double tblb;		// in pixperchannels
    public double linevalid;
    public double camclock;	
    public int pixperchannel;
    public int bitperpixel;
    public int bin;
    public int channels;
    public int prin;
    public int gainop;
    public int speedop;
    /**
     * The remaining defaults, binning 102, gain 1, speed 1 and ydim 256, apply to each new
     * instance.
     */
    public int binning=102;
    public int gain=1;
    public int speed=1;

    public int ydim=256;
    
    public Object clone() {
	try {
	    return (PIXCIDXXDalsaSPState) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
