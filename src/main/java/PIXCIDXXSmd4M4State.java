/*
 * Holds the adjust values the panel edits, cloned into and out of the keeper.
 */
import java.io.Serializable;

class PIXCIDXXSmd4M4State extends XCAPCaptureAdjustState 
implements Cloneable, Serializable {

	/**
	 * 99 and 110 are the char codes 'c' and 'n', so the defaults are continuous mode with no
	 * trigger input.
	 */
	public int trigmode = 99, triginput = 110;
	public double framerate = 15;
	public double exposure = 1;
	public double camclock = 20e6;
	public int fval = 2080, lval = 2052, hsync = 188, vtoh = 37,
				fr = 14, im = 1;

	@Override
	public Object clone() {
		try {
			return (PIXCIDXXSmd4M4State) super.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new InternalError();
		}
	}

}
