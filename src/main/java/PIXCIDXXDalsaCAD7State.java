/*
 * Holds one unit's settings for the adjust panel: character codes for trigger mode, control and
 * trigger input, frame rate per second, exposure in milliseconds, and the timing constants
 * camclock, mintbf and fv in seconds.
 */
import java.io.Serializable;

class PIXCIDXXDalsaCAD7State
        extends XCAPCaptureAdjustState
        implements Cloneable, Serializable {

    public int trigmode = 'c';

    public int control = 'f';

    public double framerate = 8.4;
    public double exposure = 1;

    public int triginput = 110;

    public double camclock = 10000000;
    public double mintbf = .0032525;
    public double fv = .1152;

    public PIXCIDXXDalsaCAD7State() {}

    @Override
    public Object clone() {
        try {
            return (PIXCIDXXDalsaCAD7State)super.clone();
        } catch (CloneNotSupportedException eclone) {
            throw new InternalError();
        }
    }
} // PIXCIDXXDalsaCAD7State
