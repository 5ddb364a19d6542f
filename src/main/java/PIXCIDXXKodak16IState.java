/*
 * Holds trigger mode, frame rate, exposure and trigger input; clone gives the dialog and the
 * keeper separate copies.
 */
import java.io.Serializable;

class PIXCIDXXKodak16IState extends XCAPCaptureAdjustState
implements Cloneable, Serializable {
	public int trigmode = 'c';
	public double framerate = 15;
        public double exposure = 1;
	public int triginput = 'n';
    public Object clone() {
	try { return(PIXCIDXXKodak16IState)super.clone(); }
	catch(CloneNotSupportedException ex) { throw new InternalError(); }
    }
}
