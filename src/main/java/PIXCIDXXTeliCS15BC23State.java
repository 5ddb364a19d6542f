/*
 * Cloneable, serializable settings record for the CS15BC23 adjust panel; clone returns a copy of
 * every field.
 */
import java.io.Serializable;

class PIXCIDXXTeliCS15BC23State extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{

	public double trt = 8.57e-07;
	public double camclock = 60.0e6;
	public double framerate = 22.88;
	public double maxframerate = 15.;
	public double exposure = 100;
	/**
	 * 110 is the char code for 'n'.
	 */
	public int triginput = 110;
	public int trigmode = 'c';

	public PIXCIDXXTeliCS15BC23State(int submodel) {
	}

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
