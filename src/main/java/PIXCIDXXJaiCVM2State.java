/*
 * Adjust-panel state for one unit, with default line rate, frame rate, exposure and trigger codes.
 */
import java.io.Serializable;

@SuppressWarnings("serial")
class PIXCIDXXJaiCVM2State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public double nrls=0.04176;
    public double linerate=20880.0;
    public double framerate=15;
    public double exposure=100;
    public int triginput=110;
    public int trigmode=99;

    public PIXCIDXXJaiCVM2State(int descmodel) {
    }

    /**
     * Cloneable is implemented, so super.clone gives a field-by-field copy and the catch cannot
     * run.
     */
    public Object clone() {
	try {
	    return (PIXCIDXXJaiCVM2State)super.clone();
	}
	catch (CloneNotSupportedException e) {
	    throw new InternalError(); // never happens -- clones.
	}
    }
}
