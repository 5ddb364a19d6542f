/*
 * Holds the capture adjustment settings for one unit as a serializable, cloneable extension of
 * XCAPCaptureAdjustState. Its defaults include a camclock of 40000000 and 8 bits.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM4100State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

    // Common	

    public int trigmode = 's';
    public double framerate;
    public double exposure;

    // Expansion

    public int triginput = 'n';
    public int videomode = 'n';
    public double maxframerate = 20.0;
    public double camclock = 40000000;
    public double pixcistep = 0.0000256;
    public int bits = 8;

    public PIXCIDXXPulnixTM4100State () {
        bayeralg = 27;
        }

    public Object clone () {
        try {
            return super.clone();
        	} 
        catch (CloneNotSupportedException ee) {
            // Cloneable is implemented, so this exception is not expected and is rethrown as an
            // Error.
            throw new InternalError();
        	}
        }
    }
