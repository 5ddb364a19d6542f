/*
 * Carries the settings of a test-pattern call as public fields that the caller fills in before the
 * call. Cloning copies every field, and the object can be serialized.
 */
import java.io.Serializable;

/**
 * Settings of the cosine, gaussian, fiducial and ramp test patterns that Jpxipl draws.
 */
class JpxiplPxip8pat implements Cloneable, Serializable {
	public int xfreq; /* pattern cycles across the image */
	public int yfreq; /* pattern cycles down the image */
	public int xhalf; /* half cycles across, if nonzero */
	public int yhalf; /* half cycles down, if nonzero */
	public int xinvert; /* invert across: bit 1, step max: bit 2, step min: bit 4 */
	public int yinvert; /* invert down: bit 1, step max: bit 2, step min: bit 4 */
	public int incfc; /* value increment */
	public int mulfc; /* value multiplier */
	public double x2width; /* gaussian width across */
	public double y2width; /* gaussian width down */

	/**
	 * A shallow copy suffices: every field is a primitive.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new InternalError();
		}
	}
}
