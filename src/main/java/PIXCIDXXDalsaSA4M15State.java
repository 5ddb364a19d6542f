/*
 * Holds adjustable settings; clone copies them through Object.clone, and each field declared here
 * is a primitive.
 */
import java.io.Serializable;

class PIXCIDXXDalsaSA4M15State extends XCAPCaptureAdjustState implements 
    Cloneable, Serializable{

	/**
	 * bits starts equal to maxbits, both at 10.
	 */
	public int maxbits = 10;
	public int bits = 10;
	
    /**
     * framerate and exposure have no initializer, so both start at 0.0.
     */
    public double framerate;

    public int  triginput=110;
    public int trigmode=99;
    public int rev3 = 0;

    public double exposure;

    public double linetime=3.176115610608226e-05;

    public double maxframerate = 16.0;	// frames per seconds
    public double camclock=40e6;

    public int minrnl=2048;

    public Object clone() {
	try {
	    return (PIXCIDXXDalsaSA4M15State) super.clone();
	} catch (CloneNotSupportedException e) {throw new InternalError();}
    }

}

/* eof */
