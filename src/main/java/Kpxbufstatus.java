import java.io.Serializable;

/**
 * Java analog to KPXBUFSTATUS struct.
 *
 */
class Kpxbufstatus implements Cloneable, Serializable {


    int stateid; // state ID
    int tracker; // buffer ID
    int captvcnt; // VCNT at time of bottom VEC for captured top field
    int[] captticks = new int[2]; // COUNTER ticks at time of bottom VEC for captured top field
    int captgpin; // GPIN input at time of bottom VEC for captured top field
    int captgptrig; // VEC counter at time of most recent GP trigger
    int captfield; // VFIELD status at time of bottom VEC for captured top field


    @Override
    public Object clone() {
	try {
	    Kpxbufstatus kpxbufstatus = (Kpxbufstatus)super.clone();
	    // Give the copy its own tick array; a plain shallow copy would leave both objects sharing
	    // one.
	    kpxbufstatus.captticks = captticks.clone();
	    return kpxbufstatus;
	} catch (CloneNotSupportedException e) {
	    // Not reached, since the class implements Cloneable.
	    throw new InternalError();
	}
    }

}
