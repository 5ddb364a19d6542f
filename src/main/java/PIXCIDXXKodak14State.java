/*
 * Holds the adjust-panel state: trigger mode and input as character codes (99 is 'c', 110 is 'n'),
 * rates in frames per second, exposure in milliseconds, and camera clock in Hz.
 */
import java.io.Serializable;

class PIXCIDXXKodak14State extends XCAPCaptureAdjustState implements Cloneable,
		Serializable {
	public int trigmode = 99;
	public double framerate = 15.0;
	public double exposure = 1.0;
	public int triginput = 110;
	public double frameratemin = 0.0;
	public double frameratemax = 2.1;
	public double linetime = 0.0002368;
	public double expmin = 10;
	public double camclock = 10000000;

	@Override
	public Object clone() {
		try {
			return (PIXCIDXXKodak14State) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
