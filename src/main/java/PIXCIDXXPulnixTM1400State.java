/*
 * Holds the capture adjustment settings for one unit as a serializable, cloneable extension of
 * XCAPCaptureAdjustState. The field initializers set the trigger, frame-rate, timing and
 * bit-packing defaults.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM1400State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

    // Common	

    public int trigmode = 's';
    public double framerate;
    public double exposure;

    // Expansion

    public int triginput = 'n';
    public int videomode = 'n';
    public double maxframerate = 20.0;
    public double nominalframerate = 15.0;
    public double camclock = 33333000;
    public double pixcistep = 0.00003072030720307203;
    public int bitpack = 0;

    public PIXCIDXXPulnixTM1400State () {
        bayeralg = 27;
    }

    public Object clone () {
        try {
            // Cloneable is implemented, so the checked exception is not expected here and is
            // rethrown as an Error.
            return super.clone();
        } catch (CloneNotSupportedException ee) {
            throw new InternalError();
        	}
        }
    }
