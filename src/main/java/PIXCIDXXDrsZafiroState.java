/*
 * The model argument is ignored, so every instance starts with trigmode 115, triginput 110,
 * bitpack 1 and zero framerate and exposure.
 */
import java.io.Serializable;

class PIXCIDXXDrsZafiroState extends XCAPCaptureAdjustState implements
        Cloneable, Serializable {

    public int trigmode = 115;

    public double framerate;

    public double exposure;

    public int triginput = 110;

    public int bitpack = 1;

    public PIXCIDXXDrsZafiroState(int model) {
    }

    public Object clone() {
        try {
            return (PIXCIDXXDrsZafiroState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
