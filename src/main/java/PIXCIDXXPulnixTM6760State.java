/*
 * Capture adjustment settings extending XCAPCaptureAdjustState; trigger and video modes are
 * character codes in int fields, and the constructor sets the inherited bayeralg.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM6760State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int trigmode = 's' ;
	public double framerate = 0.0 ;
	public double exposure = 0.0 ;
	public int triginput = 'n' ;
	public int videomode = 'n' ;
	public double maxframerate = 30;
	public double pixcistep = 63.52029473416756e-6 ;

	public PIXCIDXXPulnixTM6760State() {
		// default Bayer interpolation algorithm
		bayeralg = 27 ;
	}

	public Object clone() {
		try {
			return (PIXCIDXXPulnixTM6760State) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, as the class implements Cloneable.
			throw new InternalError();
		}
	}
}
