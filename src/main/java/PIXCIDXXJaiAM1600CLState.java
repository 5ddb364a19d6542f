/*
 * Per-slot capture-adjust defaults with its own trigger, clock, rate, exposure and packing fields.
 * Its constructor also sets the inherited bayeralg field.
 */
import java.io.Serializable;

class PIXCIDXXJaiAM1600CLState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public int trigmode = 115;
    public int triginput = 110;
    public double camclock = 30;
    public double framerate = 30;
    public double exposure = 1;
    public int bitpack = 1;

    public PIXCIDXXJaiAM1600CLState() {
        super();

        // This runs after super() and after this class's field initializers, so it overrides
        // whatever value the superclass constructor gave bayeralg.
        bayeralg = 27;
    }

    /**
     * The superclass's copy is cast to this type, and the checked exception becomes InternalError.
     */
    public Object clone() {
        try {
            return (PIXCIDXXJaiAM1600CLState) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    } // clone

} // class
