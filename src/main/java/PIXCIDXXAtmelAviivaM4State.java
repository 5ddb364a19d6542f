/*
 * Capture-adjust settings with defaults for timing, channel pixels, clock, line rates, exposure,
 * input numbers and image height.
 */
import java.io.Serializable;

class PIXCIDXXAtmelAviivaM4State  extends XCAPCaptureAdjustState implements  Cloneable, Serializable {
    public double trt = 0;
    public int pixperchanel = 1024;
    public double camclock = 30e6;
    public double linerate = 15.0;
    public double maxlinerate = 52000.0;
    public double exposure = 100;
    public int triginput=110;
    public int vertinput = 109;
    public int ydim = 256;
    public Object clone() {
        try {
            return (PIXCIDXXAtmelAviivaM4State)super.clone();
        }	catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable.
            throw new InternalError();
        }
    }
}
