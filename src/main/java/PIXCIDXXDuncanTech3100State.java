/*
 * Per-unit capture adjustment values for the 3100-series camera, including trigger settings,
 * integration, frame rate and the camera clock used alongside them; clone turns
 * CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXDuncanTech3100State extends XCAPCaptureAdjustState implements
        Cloneable, Serializable {

    public int trigmode = 115;

    public int triginput = 110;

    public double integration = 1.0;

    public double framerate = 30.0;

    public double trt = 3684.0;

    public double maxframerate = 7.589072752907254;

    public double camclock = 14318000.0;
    
    public int bitpack = 0;

    public PIXCIDXXDuncanTech3100State(int model) {

        // Model 5666 gets a maxframerate of 9.3 and a camclock of 22600000 instead of about 7.589
        // and 14318000; every other model keeps the field defaults.
        if (model == 5666) {
            maxframerate = 9.3;
            camclock = 22600000.0;
        }
    }

    public Object clone() {
        try {
            return (PIXCIDXXDuncanTech3100State) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
