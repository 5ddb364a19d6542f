import java.io.Serializable;

/** HanVision Duo3 settings. Mostly internal state for PIXCIDXXHanVision board.
  * Shared as PIXCID XCAP configuration.
  */

class PIXCIDXXHanVisionHVDUO3State extends XCAPCaptureAdjustState
					implements Cloneable, Serializable {

	/** Reported frame rate of current mode. */

	public double framerate = 2.0;

	/** Trig mode. */

	public int trigmode = 0x63;

        /** Trig input. */

	public int triginput = 0x6e;

        /* HD xtal. */

	public double camclock = 12000000;

	/** exposure. */

	public double exposure = 0.05;

	/** Construct. */

	public PIXCIDXXHanVisionHVDUO3State(int boardtype) {

	}

	/** Clone. */

	@Override
	public Object clone() {

		// Shallow copy. The fields declared here are primitives, so the copy does not share them
		// with the original.
		try {

			return((PIXCIDXXHanVisionHVDUO3State) super.clone());

		} catch (CloneNotSupportedException exception) {

			throw new InternalError();

		}

	}

}
