/*
 * Holds the settings of one camera: two display-only identification strings, offset and data width
 * read from it, and the adjustable gain and exposure mode. The equals methods compare the fields
 * one by one, and the copy methods assign them one by one, each finishing with the CameraState
 * part.
 */
import java.io.Serializable;

class ReticonLD3500State extends CameraState implements Serializable {
	public String softrev = "";
	/**
	 * Both strings start as "" and are compared with equals, so they must never be set to null.
	 */
	public String softdate = "";
	public int offset = 0;
	/**
	 * In dB, expected to be a multiple of 3.5 in the range 0 to 24.5.
	 */
	public double gain = 0;
	public int expmode = 0x4D;	// M
	public int datawidth = 8;
public ReticonLD3500State() {
	super();
}
/**
 * Any CameraState of another type is unequal.
 */
public boolean equals(CameraState s) { if (s instanceof ReticonLD3500State) return equals((ReticonLD3500State)s); else return false; }
public boolean equals(ReticonLD3500State s) {
	if (!softrev.equals(s.softrev)) return false;
	if (!softdate.equals(s.softdate)) return false;
	if (!(gain==s.gain)) return false;
	if (!(offset==s.offset)) return false;
	if (!(datawidth==s.datawidth)) return false;
	if (!(expmode==s.expmode)) return false;	
	// super
	return super.equals(s);
}
/**
Copy from one to other.
@param from Source.
@param to Destination.
*/
public void copy(CameraState from,CameraState to) {
	// Both sides must be ReticonLD3500State, or IllegalArgumentException is thrown before anything
	// is copied.
	if (!(from instanceof ReticonLD3500State) || !(to instanceof ReticonLD3500State)) 
		throw new IllegalArgumentException();
	copy((ReticonLD3500State)from,(ReticonLD3500State)to);
}
/**
Copy from one to other.
@param from Source.
@param to Destination.
*/
public void copy(ReticonLD3500State from,ReticonLD3500State to) {
	to.softrev = from.softrev;
	to.softdate = from.softdate;
	to.gain = from.gain;
	to.offset = from.offset;
	to.datawidth = from.datawidth;
	to.expmode = from.expmode;
	// super
	super.copy(from,(CameraState)to);
}
}
