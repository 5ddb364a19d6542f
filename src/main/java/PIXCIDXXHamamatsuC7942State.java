import java.io.Serializable;

/** Hamamatsu C7942 settings. Mostly internal state for PIXCIDXXHamamatsu board.
  * Shared as PIXCID XCAP configuration.
*/

class PIXCIDXXHamamatsuC7942State extends XCAPCaptureAdjustState
					implements Cloneable, Serializable {

	/** Reported frame rate of current mode. */

	public double framerate = 2.0;

	/** exposure. */

	public double exposure = 15;

        /** Reported max frame rate of current mode. */

	public double maxframerate = 2.0;

	/** readout. */

	public double readout = 15;

        /** Trig mode. */

	public int trigmode = 0x63;

        /** Trig input. */

	public int triginput = 0x6e;

        /* pixci step. */

	public double pixcistep = 3.176115610608226E-5;

        /* camera xtal. */

	public double camclock = 15150000;

        /** Binning factor. */

	public int binning = 0x101;

        /** external internal trigger. */

	public int intext = 0x69;	// internal

        /** frame H in lines. */

	public int maxlinframe = 2400;

        /** line h in pix. */

	public int maxpixline = 2400;

	/** Clone. */

	@Override
	public Object clone() {

		// Shallow copy. Every field declared in this class is a primitive, so these fields of the
		// copy are independent of the original.
		try {

			return((PIXCIDXXHamamatsuC7942State) super.clone());

		} catch (CloneNotSupportedException exception) {

			throw new InternalError();

		}

	}

}
