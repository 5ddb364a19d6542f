/*
 * Serializable, cloneable board-side adjustments for one unit: trigger input, V drive, line rate,
 * exposure and image height, plus the clock used to turn them into counters.
 */
import java.io.Serializable;

class PIXCIDXXJaiCVL107State
		extends XCAPCaptureAdjustState
		implements Cloneable, Serializable
{
	public int triginput = 110;
	public double linerate = 1000.0;	/* Hertz */
	public double maxlinerate = 19047.0;
		/* Hertz */
	public double exposure = (1000000. / linerate) / 10.0;
		/* microseconds */
	public double camclock = 40. * 1e6;	/* Hz */
	public int fpga = 0;
	public int vert = 109;
	public int ydim = 256;


	public PIXCIDXXJaiCVL107State(int model) {
	}

	public Object clone() {
		try { return (PIXCIDXXJaiCVL107State) super.clone(); }
		catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
}
