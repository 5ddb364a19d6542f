/*
 * Cloneable, serializable adjust settings with defaults for trigger mode and input, frame rate,
 * exposure and bitpack; clone copies each field.
 */
import java.io.Serializable;

class PIXCIDXXMikrotronMC1360State extends XCAPCaptureAdjustState implements Cloneable, Serializable  {
    public int trigmode = 115;
    public int triginput = 110;
    public double framerate = 30.;
    public double exposure = 1.;
    public int bitpack = 16;
    
    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
