/*
 * A plain holder for one count; clone gives an independent copy, and the class can be serialized.
 */
import java.io.Serializable;

/**
 * Video resolution along one axis of a Jpxvidparm: the number of samples (pixels across, or lines
 * down) that are captured.
 */
class Jpxdimparm implements Cloneable, Serializable {
	int samples;

	/**
	 * A shallow copy suffices: the only field is a primitive.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
