/*
 * Default per-slot capture-adjust settings, held in public fields. It has the same fields as the
 * IC15HFM state except bitpack and tapcorrect. clone hands back the superclass copy cast to this
 * class.
 */
import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or renaming fields changes it.
 */
class PIXCIDXXIsviICC05HCMState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public int trigmode = 115;
    public double maxintegraion = 0.5;
    public double framerate = 30;
    public double integration = 1;
    public int triginput = 110;
    public double maxframerate = 30;
    public double nominalframerate = 30;
    public int rnl = 1069;
    public double pixcistep = 3.1075201988812927e-05;
    public double camclock = 80000000;

    public Object clone() {
        try {
            return (PIXCIDXXIsviICC05HCMState) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    } // clone

} // class
