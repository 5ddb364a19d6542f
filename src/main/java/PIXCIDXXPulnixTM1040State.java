/*
 * Per-slot capture adjustment settings for a second camera model, adding clock, step and line-rate
 * defaults alongside trigger, timing and video mode.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM1040State extends XCAPCaptureAdjustState
   implements Cloneable, Serializable {

    public int trigmode = 0x73;
    public double framerate;
    public double exposure;
    public int triginput = 0x6e;
    public int videomode = 0x6e;
    public double camclock = 4.00680e07;
    /**
     * Equals 1/31500, the reciprocal of the default maxlinerate.
     */
    public double pixcistep = 3.1746031746031745e-05;
    public double maxlinerate = 31500.0;
    public double maxframerate = 30.0;

    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
	}
    }

}
