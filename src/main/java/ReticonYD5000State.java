/*
 * Holds the settings of a colour camera: identification strings, per-channel offset and gain
 * arrays in red, green, blue order, ganged offset and gain, delay, exposure mode and a colour-gain
 * flag. The constructor switches the inherited control mode to MINUPLOAD and sets throttle to 20.
 * clone gives the copy its own arrays, equals compares each array element, and copy writes
 * elements into the target's existing arrays, so both sides need arrays of at least three entries.
 */
import java.io.Serializable;

class ReticonYD5000State extends CameraState implements Serializable {
	/** Camera's identification. */
	public String id = "";
	/** Camera's serial number. */
	public String sn = "";
	/** Camera's offset (RGB). */
	public double[] offset = {0,0,0};
	/** Camera's gains (RGB). */
	public double[] gain = {0,0,0};
	/** Camera's offset (gang). */
	public double offsetgang = 0.0;
	/** Camera's gain (gang). */
	public double gaingang = 0.0;
	public int delay = 0;
	/**
	 * Holds a character code; the default 0x4D is 'M'.
	 */
	public int expmode = 0x4D;	// M
	public int enableColorGain = 1;
public ReticonYD5000State() {
	super();
	ctrlmode = MINUPLOAD;
	throttle = 20;
}
/**
 * Any CameraState of another type is unequal.
 */
public boolean equals(CameraState s) { if (s instanceof ReticonYD5000State) return equals((ReticonYD5000State)s); else return false; }
public boolean equals(ReticonYD5000State s) {
	if (!id.equals(s.id)) return false;
	if (!sn.equals(s.sn)) return false;
	if (!(offset[0]==s.offset[0])) return false;
	if (!(offset[1]==s.offset[1])) return false;
	if (!(offset[2]==s.offset[2])) return false;
	if (!(gain[0]==s.gain[0])) return false;
	if (!(gain[1]==s.gain[1])) return false;
	if (!(gain[2]==s.gain[2])) return false;
	if (!(delay==s.delay)) return false;
	if (!(expmode==s.expmode)) return false;	
	if (!(gaingang==s.gaingang)) return false;
	if (!(offsetgang==s.offsetgang)) return false;
	if (!(enableColorGain==s.enableColorGain)) return false;
	// super
	return super.equals(s);
}
/**
Deep-clone.
*/
public Object clone() {
  // super.clone alone would leave both objects sharing the gain and offset arrays; they are cloned
  // here so that editing one never changes the other.
  ReticonYD5000State cloned = (ReticonYD5000State)super.clone();
  cloned.gain = gain.clone();
  cloned.offset = offset.clone();
    return cloned;
}
/**
Copy from one to other.
@param from Source.
@param to Destination.
*/
public void copy(CameraState from,CameraState to) {
	// Both sides must be ReticonYD5000State, or IllegalArgumentException is thrown before anything
	// is copied.
	if (!(from instanceof ReticonYD5000State) || !(to instanceof ReticonYD5000State)) 
		throw new IllegalArgumentException();
	copy((ReticonYD5000State)from,(ReticonYD5000State)to);
}
/**
Copy from one to other.
@param from Source.
@param to Destination.
*/
public void copy(ReticonYD5000State from,ReticonYD5000State to) {
	to.id = from.id;
	to.sn = from.sn;
	// Values are copied into the target's own arrays rather than sharing the source's arrays, so
	// the two objects stay independent.
	to.offset[0] = from.offset[0];
	to.offset[1] = from.offset[1];
	to.offset[2] = from.offset[2];
	to.gain[0] = from.gain[0];
	to.gain[1] = from.gain[1];
	to.gain[2] = from.gain[2];
	to.delay = from.delay;
	to.expmode = from.expmode;
	to.gaingang = from.gaingang;
	to.offsetgang = from.offsetgang;
	to.enableColorGain = from.enableColorGain;
	// super
	super.copy(from,(CameraState)to);
}
}
