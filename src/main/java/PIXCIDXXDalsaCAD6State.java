/*
 * Holds the per-unit capture settings and timing values, serializable for saving and clonable for
 * each panel's working copy; character codes hold the discrete choices.
 */
import java.io.Serializable;

class PIXCIDXXDalsaCAD6State extends XCAPCaptureAdjustState
						implements Cloneable, Serializable {

	public int mode = 'c';		
	public int control = 'f';
	public double framerate = 15;
	public double exposure = 1.;
	public int triginput = 'n';

	
	/**
	 * Times are in seconds at camclock Hz; setMuiConstraints overwrites the geometry and derived
	 * times per submodel.
	 */
	public double camclock = 25e6;
	public int trigprin = 'e';
	public double transfertime = 286.4e-6;
	public double framevalid = 23.87968e-3;
	public double minframetime = 23.87968e-3;
	public int pixperline = 532;
	public int totalpixperline = 720;
	public int linesperframe = 512;
	public int cbfe = 340;

	public Object clone() {
		try {
	    	return (PIXCIDXXDalsaCAD6State) super.clone();
		} catch (CloneNotSupportedException e) {
	    	throw new InternalError();
		}
    }

}
