/*
 * Holds one slot's adjustable capture settings: capture mode, bit packing, input selection and the
 * SDP, CP and peaking gains, offsets and AGC flags, with defaults set by the constructor. Every
 * field declared here is a primitive, so clone's field copy leaves the two objects sharing none of
 * them.
 */
import java.io.Serializable;

/**
 * This class holds the state for an SVIPL compatible frame grabber.
 *
*/

class PIXCISV8State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

	public int captmode;

	public int bitpack, bits;

	public int mux;
	public double SDPBrightness, SDPContrast, SDPHue;
	public double SDPChromaGain, SDPLumaGain;
	public int SDPChromaAgc, SDPLumaAgc;
	public double CPGainA, CPGainB, CPGainC;
	public int CPAgcTarget, CPGainAgc;
	public int CPOffsetMode, CPOffsetA, CPOffsetB, CPOffsetC;
	public double SDPeakingGain;


	/* default values */
	public PIXCISV8State() {
		captmode = 2;
		bitpack = 1;
		bits = 10;

		SDPBrightness = 0.0;
		SDPContrast = 1.0;
		SDPHue = 0.0;
		SDPChromaGain = 0.0;
		SDPLumaGain = 0.0;
		SDPChromaAgc = 0;
		SDPLumaAgc = 0;
		CPGainA = 0.5;
		CPGainB = 0.5;
		CPGainC = 0.5;
		CPAgcTarget = 0;
		CPGainAgc = 0;
		CPOffsetMode = 0;
		CPOffsetA = 0;
		CPOffsetB = 0;
		CPOffsetC = 0;
		mux = 0;
		SDPeakingGain = 0.0;
	}

	public Object clone() {
		try {
			return (PIXCISV8State) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot occur, because the class implements Cloneable.
			throw new InternalError();
		}
	}
}
