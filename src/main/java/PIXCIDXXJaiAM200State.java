/*
 * Per-slot capture-adjust defaults held in public fields. The only constructor takes an int, so
 * there is no no-argument constructor.
 */
import java.io.Serializable;

class PIXCIDXXJaiAM200State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public double framerate = 15;
    public double exposure = 100;
    public int triginput = 110;
    public int trigmode = 99;
    public int bitpack = 1;
    public double camclock = 40000000;
    public double maxframerate = 30;

    /**
     * The field initializers above run after super() returns and before the constructor body ends.
     */
    public PIXCIDXXJaiAM200State(int colors) {
        super();
    } // constructor

    /**
     * Returns the superclass's copy narrowed to this class, and reports the checked exception as
     * InternalError.
     */
    public Object clone() {
        try {
            return (PIXCIDXXJaiAM200State) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    } // clone

} // class
