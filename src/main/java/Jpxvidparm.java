/*
 * Video-parameter record. clone gives the copy its own x and y Jpxdimparm objects and its own
 * pixiebits and rsvd arrays, while super.clone copies the primitive fields.
 */
import java.io.Serializable;

class Jpxvidparm implements Cloneable, Serializable {
	public static final int VERSION = 3;
	int version;
	Jpxdimparm x = new Jpxdimparm();
	Jpxdimparm y = new Jpxdimparm();
	int ylace;
	int pixies;
	int[] pixiebits = new int[4];
	byte setmaxpixbits;
	byte rsvd0;
	int[] rsvd = new int[4];
	int xysize;
	int xybuffers;

	@Override
	public Object clone() {
		try {
			Jpxvidparm cloned = (Jpxvidparm) super.clone();
			cloned.x = (Jpxdimparm) x.clone();
			cloned.y = (Jpxdimparm) y.clone();
			cloned.pixiebits = pixiebits.clone();
			cloned.rsvd = rsvd.clone();
			return cloned;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
