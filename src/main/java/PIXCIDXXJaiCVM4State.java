/*
 * Adjust-panel state for one unit: timing limits, clock, frame rate, exposure, line totals and
 * trigger codes.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXJaiCVM4State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public double trt=857e-9;
    public double nrls=0.04176;
    public int maxpixline=1280;
    public int maxlinframe=1024;

    public double linerate=25000.0;
    public double maxframerate=24;
    public double camclock=40e6;

    public double framerate=15;
    public double exposure=100;
    public double camexp=100;
    public int triginput=110;
    public int trigmode=99;
    public int totallines=1060;

    public PIXCIDXXJaiCVM4State(int descmodel) {
	// bayeralg is inherited from XCAPCaptureAdjustState, and this constructor sets it to 27.
	bayeralg=27;
    }

    public Object clone() {
	try {
	    return (PIXCIDXXJaiCVM4State)super.clone();
	}
	catch (CloneNotSupportedException e) {
	    throw new InternalError(); // never happens -- clones.
	}
    }
}
