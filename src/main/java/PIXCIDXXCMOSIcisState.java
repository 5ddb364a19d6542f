import java.io.Serializable;

/**
	Container defining the state of parameters this program
 * is concerned with.
 */
class PIXCIDXXCMOSIcisState extends XCAPCaptureAdjustState  
        implements Cloneable, Serializable  {

    /**
     * Time added to each line period in the line rate derivation.
     */
    public double trt = 0;
    /**
     * Clock used in timing derivations.
     */
    public double camclock = 48000000;
    /**
     * Artifical variable to hold the acquisition line rate, a function of
     * trt, exposure and camclock.
     */
    public double linerate = 5000;
    /**
     * Artifical variable to hold the exposure time.
     */
    public double exposure = 1e-6;
     /**
     * Trigger input per line: none, rising edge, falling edge.
     */
    public int triginput = 110;
    /**
     * V drive: mastered or slaved.
     */
    public int vertinput = 109;
    /**
     * Scan height in lines.
     */
    public int ydim = 256;
    /**
     * Snap mode in mastered mode: sync or async at counter.
     */
    public int linemode = 115;

    /**
     * Construct default object.
     */
    public PIXCIDXXCMOSIcisState() {}

    /**
     * Clone this object.
     * @return A copy of this object.
     */
    @Override
    public Object clone() {
        // Every field declared here is a primitive, so the copy shares none of them with the
        // original.
        try {
            return (PIXCIDXXCMOSIcisState) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new InternalError();
        }
    }
}
