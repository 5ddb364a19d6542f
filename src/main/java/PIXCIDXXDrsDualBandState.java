/*
 * Per-unit capture adjustment values for the dual-band camera; the int constructor argument is
 * ignored, and clone uses Object.clone, turning CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXDrsDualBandState extends XCAPCaptureAdjustState implements
        Cloneable, Serializable {

    public int trigmode = 115;

    public double framerate;

    public double exposure;

    public int triginput = 110;

    public int bitpack = 1;

    public PIXCIDXXDrsDualBandState(int dummy) {
    }

    public Object clone() {
        try {
            return (PIXCIDXXDrsDualBandState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
