/*
 * Versioned record of snaptype and two 16-entry int arrays. clone copies both arrays, so the copy
 * can change independently of its source.
 */
import java.io.Serializable;

class Jpxvidsnap implements Cloneable, Serializable {
	public static final int VERSION = 1;
	int version = VERSION;

	int snaptype;
	int[] initialargs = new int[16];
	int[] rsvdargs = new int[16];

	@Override
	public Object clone() {
		try {
			Jpxvidsnap cloned = (Jpxvidsnap) super.clone();
			cloned.initialargs = initialargs.clone();
			cloned.rsvdargs = rsvdargs.clone();
			return cloned;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
