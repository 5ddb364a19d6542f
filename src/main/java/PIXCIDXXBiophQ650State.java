/*
 * Cloneable, serializable Q650 adjuster state: fixed timing constants for the frame-rate math,
 * plus an active rate and two settings held as character codes; clone copies every field, all of
 * them primitive.
 */
import java.io.Serializable;

class PIXCIDXXBiophQ650State extends XCAPCaptureAdjustState implements
		Cloneable, Serializable {
	//EXPOSURE/FRAMERATE
	// ***** constant
	public double camclock = 1.25E07;
	public double pbf = 100;
	public double expmax = 4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0);
	/**
	 * This is the reciprocal of expmax, which is 4 × 2^7 × 2^16 = 33554432.
	 */
	public double frameratemin = 1 / (4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0));
	public double frameratemax = 30;
	public double framevalid = 496;
	public int pixperchannel = 728;
	public int bitperpixel = 12;

	// ***** active
	public int trigmode = 'c';
	public double framerate = 30;
	public int triginput = 'n';

	@Override
	public Object clone() {
		try {
			return (PIXCIDXXBiophQ650State) super
					.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
