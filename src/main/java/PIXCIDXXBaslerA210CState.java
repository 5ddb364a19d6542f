/*
 * Holds the adjust state that is cloned into and out of the keeper: fixed camera timing constants,
 * then trigger mode, trigger input, frame rate, its limit and exposure in microseconds.
 */
import java.io.Serializable;

class PIXCIDXXBaslerA210CState extends XCAPCaptureAdjustState
			implements Cloneable, Serializable {
	//information
	public double linetime = 20.36e-6;
	public double integrb = 5.e-6;
	public double camclock = 25.e6;
	
	//state
	public int trigmode = 99;
	public double framerate = 32.;
	public double maxframerate = 32;
	public double exposure = 100.; //microsecond
	public int triginput = 110;
	
	public double fv = (1./32.);

    @Override
    public Object clone() {
        try {
            return (PIXCIDXXBaslerA210CState) super.clone();
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }	
}
