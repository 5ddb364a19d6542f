/*
 * Cloneable, serializable settings record for the TL7450 adjust panel; clone copies every field,
 * and all the fields declared here are primitives.
 */
import java.io.Serializable;

class PIXCIDXXTakenakaTL7450State extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{

	public int pixperchanel = 2048;
	/**
	 * camclock is in MHz, exposure in microseconds and linerate in Hz, matching ratecalc's
	 * conversions.
	 */
	public double camclock = 40.0;
	public double linerate = 5000;
	public double exposure = 100;

	public int linemode = 'c';
	/**
	 * 110, 109 and 100 are the char codes for 'n', 'm' and 'd'.
	 */
	public int triginput = 110;
	public int vertinput = 109;
	public int expcontrol = 100;
	public int ydim = 256;
	public int sensorsize = 7664;

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
