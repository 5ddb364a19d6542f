/*
 * Holds adjust values with timing defaults, and copies itself with clone().
 */
import java.io.Serializable;

class PIXCIDXXSmd6M3State
	extends XCAPCaptureAdjustState 
	implements Cloneable, Serializable 
{
	public int trigmode = 99, triginput = 110;
	public double camclock = 20e6, fval = .3595, delay = .0002, 
		shift = .002062, maxfr = 12.5,	frametime = .08;
	public double framerate = 2.75;
	public double exposure = 1;


	@Override
	public Object clone() {
		try {
			return (PIXCIDXXSmd6M3State) super.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new InternalError();
		}
	}

	/**
	 * A new state starts with bayeralg 0x1B; a clone keeps its source's value, as clone() runs no
	 * constructor.
	 */
	public PIXCIDXXSmd6M3State() {
		bayeralg = 0x1B;
	}

}
