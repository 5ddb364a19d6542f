import java.io.Serializable;

/**
 * Java analog to KPXBUFSTATUSFILE struct.
 *
 */
class Kpxbufstatusfile implements Cloneable, Serializable {


    /**
     * Every new instance starts with this fixed header size and byte-order marker.
     */
    short ddch_len = (short)64; // Java analog to DDCH header size
    short ddch_mos = (short)8; // Java analog to DDCH byte order marker
    int captvcnt; // VCNT at time of bottom VEC for captured top field
    int[] captticks = new int[2]; // COUNTER ticks at time of bottom VEC for captured top field
    int[] captticku = new int[2]; // scaling for captured top field
    int captgpin; // GPIN input at time of bottom VEC for captured top field
    byte[] rsvd = new byte[44]; // grow room set to zeros


    @Override
    public Object clone() {
	try {
	    Kpxbufstatusfile kpxbufstatusfile = (Kpxbufstatusfile)super.clone();
	    // Both tick arrays are copied, so changing the clone's ticks or scaling leaves the
	    // original untouched.
	    kpxbufstatusfile.captticks = captticks.clone();
	    kpxbufstatusfile.captticku = captticku.clone();
	    return kpxbufstatusfile;
	} catch (CloneNotSupportedException e) {
	    // Not reached, since the class implements Cloneable.
	    throw new InternalError();
	}
    }

}
