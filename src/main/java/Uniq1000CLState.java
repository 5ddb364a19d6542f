import java.io.Serializable;

/**
 * Any field added here must also be added to equals() and copy().
 */
class Uniq1000CLState
extends UniqClass0State
implements Serializable {

    public int speed = 1;
    public int vref = 3;
    public int vset = 0;
    public int NM400shutter = 0;	// extend exposure to 2^n seconds
    public int NM500shutter = 0;
    public int NM600shutter = 0;
    public int NM102shutter = 0;
    public int AM400shutter = 0; //CCD1
    public int AM500shutter = 0; //CCD1
    public int AM600shutter = 0; //CCD1
    public int AM102shutter = 0; //CCD1

    public Uniq1000CLState() {	// constructor
	initmode = 1; 		// default to 1
    }
/** Compare this CameraState object with the given.
* @param cs the CameraState to compare.
* @return a boolean indicating if the two CameraState objects describe the same
* camera state.
*/
    public boolean equals(CameraState cs) {
	// The cast selects the typed overload; without it this call would recurse forever.
	if (cs instanceof Uniq1000CLState) return this.equals((Uniq1000CLState)cs);
	else return false;
    }
    /**
     * Own fields are compared first, and the superclass fields last.
     */
    public boolean equals(Uniq1000CLState cs) {
	return
	    vref == cs.vref &&
	    vset == cs.vset &&
	    speed == cs.speed &&
	    NM400shutter == cs.NM400shutter &&
	    NM500shutter == cs.NM500shutter &&
	    NM600shutter == cs.NM600shutter &&
	    NM102shutter == cs.NM102shutter &&
	    AM400shutter == cs.AM400shutter &&
	    AM500shutter == cs.AM500shutter &&
	    AM600shutter == cs.AM600shutter &&
	    AM102shutter == cs.AM102shutter &&
	    super.equals(cs);
    }
/** Create a copy of this CameraState.
*/
    public Object clone() {
	// All fields here are ints, so the copy from super.clone() needs no deep copying.
	return (Uniq1000CLState)super.clone();
    }
/** Copy the given source CameraState to a destination CameraState.
* @param s is an instance of this class.
* @param d is an instance of this class.
* @exception IllegalArgumentException s and d must both be instances of this CameraState.
*/
    public void copy(CameraState s, CameraState d) {
	// A null s or d fails instanceof and also raises IllegalArgumentException.
	if (s instanceof Uniq1000CLState && d instanceof Uniq1000CLState) {
	    this.copy((Uniq1000CLState)s, (Uniq1000CLState)d);
	} else {
	    throw new IllegalArgumentException();
	}
    }
    /**
     * The state of this object is never read; only src is copied into dest.
     */
    public void copy(Uniq1000CLState src, Uniq1000CLState dest) {
	dest.vref = src.vref;
	dest.vset = src.vset;
	dest.speed = src.speed;
	dest.NM400shutter = src.NM400shutter;
	dest.NM500shutter = src.NM500shutter;
	dest.NM600shutter = src.NM600shutter;
	dest.NM102shutter = src.NM102shutter;
	dest.AM400shutter = src.AM400shutter;
	dest.AM500shutter = src.AM500shutter;
	dest.AM600shutter = src.AM600shutter;
	dest.AM102shutter = src.AM102shutter;
	super.copy(src, dest);
    }


}
