/*
 * Holds adjustable settings; clone copies them through Object.clone, and each field declared here
 * is a primitive.
 */
import java.io.Serializable;

class PIXCIDXXDalsaSA1M30State extends XCAPCaptureAdjustState implements 
    Cloneable, Serializable{

	/**
	 * bits starts equal to maxbits, both at 10.
	 */
	public int maxbits = 10;
	public int bits = 10;
	
    /**
     * With no initializer, framerate starts at 0.0, as do exposure and trt below.
     */
    public double framerate;

    public int  triginput=110;
    public int trigmode=99;
    public int rev3 = 0;

    public double exposure;

    public double trt;
    public double minexposure = 2.9275e-05;

    public double maxframerate = 16.0;	// frames per seconds
    public double camclock=40e6;

    public int bitpack = 0;

    public Object clone() {
	try {
	    return (PIXCIDXXDalsaSA1M30State) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
