/*
 * Holds one slot's capture-adjust settings as public fields with fixed starting values. clone
 * returns the copy made by the superclass's clone, cast to this type.
 */
import java.io.Serializable;

class PIXCIDXXIsviIC15HFMState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public int trigmode = 115;
    public double maxintegraion = 0.5;
    public double framerate = 30;
    public double integration = 1;
    public int triginput = 110;
    public double maxframerate = 30;
    public double nominalframerate = 30;
    public int rnl = 1069;
    public double pixcistep = 3.1075201988812927e-05;
    public int bitpack = 0;
    public double camclock = 80000000;
    public int tapcorrect = 0;

    /**
     * The cast lets callers that know the type use the result directly. The checked
     * CloneNotSupportedException is rethrown as InternalError, so callers need no try block.
     */
    public Object clone() {
        try {
            return (PIXCIDXXIsviIC15HFMState) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    } // clone

} // class
