/*
 * Holds trigger, video-mode, frame-rate and exposure settings for the TM1300 adjust panel; clone
 * makes a field-by-field copy.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM1300State extends XCAPCaptureAdjustState
	implements Cloneable, Serializable {
/*
 * Adjust parms
 */
	public int trigmode='s';
	public double framerate,exposure;
	public int triginput='n';
	public int videomode='n';

public Object clone(){
	try { return super.clone(); }
	catch(CloneNotSupportedException e) { throw new InternalError(); }
	}
}
