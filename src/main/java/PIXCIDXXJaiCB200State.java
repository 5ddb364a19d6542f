/*
 * Per-slot capture-adjust defaults with the same fields as the AM200 state, but with bitpack 0 and
 * camclock 65000000.
 */
import java.io.Serializable;

class PIXCIDXXJaiCB200State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public double framerate = 15;
    public double exposure = 100;
    public int triginput = 110;
    public int trigmode = 99;
    public int bitpack = 0;
    public double camclock = 65000000;
    public double maxframerate = 30;

    /**
     * This is the only constructor, so callers must pass an int. The field defaults are applied
     * after super().
     */
    public PIXCIDXXJaiCB200State(int colors) {
        super();
    } // constructor

    /**
     * The superclass clone is cast back to this type, and CloneNotSupportedException is rethrown
     * as InternalError.
     */
    public Object clone() {
        try {
            return (PIXCIDXXJaiCB200State) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    } // clone

} // class
