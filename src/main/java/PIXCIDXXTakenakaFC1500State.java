/*
 * Holds one unit's adjustment settings with camera defaults; triginput 110 and trigmode 99 are the
 * char codes of 'n' and 'c'. clone makes a shallow field copy, which keeps panel edits separate
 * from the keeper's copy.
 */
import java.io.Serializable;

class PIXCIDXXTakenakaFC1500State
					extends XCAPCaptureAdjustState
					implements Cloneable, Serializable
	{

	public double trt = 8.57E-7;

	public int maxpixline = 1392;
	public int maxlinframe = 1040;
	public double camclock = 2.8636E7;
	public double framerate = 15.;
	public int triginput = 110;
	public int trigmode = 99;
	public int rnl = 1050;
	public double hperiod = 6.25e-05;

	@Override
	public
	Object
		clone()
	{
		Object r;
		try {
			r = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}

		return r;
	} // end clone
}
