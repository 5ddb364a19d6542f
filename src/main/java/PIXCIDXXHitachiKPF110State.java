/*
 * Per-unit trigger, integration and frame rate settings that can be copied with clone and stored
 * by Java serialization.
 */
import java.io.Serializable;

class PIXCIDXXHitachiKPF110State extends XCAPCaptureAdjustState
                                 implements
                                     Cloneable, Serializable {
    public int trigmode = 115;
    public int triginput = 110;
    public double integration = 1.0;
    public double framerate = 60.0;
    public boolean setonce = false;

    /**
     * Because this field is final, every instance carries this one value, and no code can assign
     * it after construction.
     */
    final double hperiod = 2.962962962962963e-05;

    public Object clone() {
        try {
            return (PIXCIDXXHitachiKPF110State) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        } 
    }

}
