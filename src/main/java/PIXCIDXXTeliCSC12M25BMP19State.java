/*
 * Holds per-unit capture adjustment values, including a maximum frame rate and a bit-pack flag, as
 * public fields. Clone goes through the superclass and reports CloneNotSupportedException as
 * InternalError.
 */
import java.io.Serializable;

class PIXCIDXXTeliCSC12M25BMP19State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{   
    public double trt = 0.0; // scanning time
    public double camclock = 8.25E07;
    public double framerate = 22.88;
    public double maxframerate = 25.0;
    public double exposure = 100.0;
    public int triginput = 110;
    public int trigmode = 99;
    public int bitpack = 0;
    
    public PIXCIDXXTeliCSC12M25BMP19State(int xi) {
    }

    public Object clone() {
	try {
	    return	((PIXCIDXXTeliCSC12M25BMP19State) super.clone());
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
