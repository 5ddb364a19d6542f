import java.io.Serializable;

/**
 * This class holds the state for an SVIPL compatible frame grabber.
 *
*/

class PIXCISV7State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	// analog input settings
	public double contrast, brightness, hue, saturation;
	public int captmode;

	public int bitpack, bits;
	public int agc;

	/* default values */
	public PIXCISV7State() {
		contrast   = 100;
		brightness = 0;
		hue        = 0;
		saturation = 106.25;
		captmode = 2;
		bitpack = 1;
		bits = 10;
		agc = 0;
	}

	public Object clone () {
		try {
			// A shallow copy is complete here, since every field declared in this class is a
			// primitive.
			return (PIXCISV7State) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new InternalError();
		}
	}
}
