/*
 * Per-unit trigger, exposure, frame rate, camclock and bitpack settings that can be copied with
 * clone and stored by Java serialization.
 */
import java.io.Serializable;

class PIXCIDXXHitachiKPF520WCLState extends XCAPCaptureAdjustState
                                 implements
                                     Cloneable, Serializable {
    public int trigmode = 115;
    public int triginput = 110;

    /** Actual camera exposure in ms. */
    public double exposure = 1.0;

    /** Actual camera frame rate in Hz. */
    public double framerate = 60.0;
    public double camclock = 7.2E07;
    public int bitpack = 1;

    /**
     * Copies through super.clone; every field declared here is a primitive, so the copy's values
     * do not change with the original's.
     */
    public Object clone() {
        try {
            return (PIXCIDXXHitachiKPF520WCLState) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        } 
    }

}
