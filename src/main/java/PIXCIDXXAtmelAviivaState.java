/*
 * Capture-adjust settings with defaults for timing, channel pixels, clock, line rate, exposure,
 * input numbers and image height; the constructor also sets an inherited Bayer field.
 */
import java.io.Serializable;

class PIXCIDXXAtmelAviivaState  extends XCAPCaptureAdjustState implements  Cloneable,
                                                                  Serializable {
    public double trt = 8.57e-07;
    public int pixperchanel = 1024;
    public double camclock = 60e6;
    public double linerate = 15.0;
    public double exposure = 100;
    public int triginput=110;
    public int vertinput = 109;
    public int ydim = 256;
    public PIXCIDXXAtmelAviivaState() {
       // Aviiva gets Bayer mapping by default
        bayeralg = 27;
        }
    /**
     * A shallow copy through Object.clone; the fields declared here are primitives, so copies
     * share none of them.
     */
    public Object clone() {
        try {
            return (PIXCIDXXAtmelAviivaState)super.clone();
        }	catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    }
