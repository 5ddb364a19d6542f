/*
 * Capture adjustment settings extending XCAPCaptureAdjustState, with trigger and video modes held
 * as character codes in int fields.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM6710State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int trigmode = 's' ;
	public double framerate = 0.0 ;
	public double exposure = 0.0 ;
	public int triginput = 'n' ;
	public int videomode = 'n' ;
	public double camclock = 25.49e6 ;
	public double pixcistep = 32.79763857002296e-6 ;
	public double maxlinerate = 30.49e3 ;

    public Object clone() {
		try {
			// Object.clone copies each field, and the fields declared here are all primitives.
			return (PIXCIDXXPulnixTM6710State) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
    }
}
