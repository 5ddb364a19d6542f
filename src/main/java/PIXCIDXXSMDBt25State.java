import java.io.Serializable;

/**
 * Board-side adjustment state. Times are in milliseconds for exposure and in seconds for frametime
 * and fval. Rates are in frames per second.
 */
class PIXCIDXXSMDBt25State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

    public int trigmode = 0x63;
    public double framerate = 15;// reciprocal of exposure + interval
    /**
     * Computed once from the default framerate (1/15 ≈ 0.0667 s). It is not kept in step
     * automatically.
     */
    public double frametime = (double) 1 / framerate;// reciprocal of frame rate
    public double exposure = 1;// exposure time in milliseconds
    public int triginput = 'n';//  'n', '+', or '-'
    public double camclock = 9500000;
    public double fval = .016;//time between frames
    public double shift = 0.002062;
// maximum possible frame rate for the format
    public double maxfr = 25;


    /**
     * Shallow copy. The fields declared here are primitives, so a clone shares none of them.
     */
    public Object clone() {
        try {
            return (PIXCIDXXSMDBt25State) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }
}
