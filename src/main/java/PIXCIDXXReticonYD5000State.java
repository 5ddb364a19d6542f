/*
 * Adjustment state with line-scan timing defaults: 30 MHz camera clock, 5000 lines per second rate
 * and maximum, 2048 pixels per channel, 256 lines per image; clone turns
 * CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXReticonYD5000State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
  public int pixperchanel = 2048;
  public double camclock = 3.e7;
  public double linerate = 5000;
  public double maxlinerate = 5000;
  public double exposure = 100;
  public int triginput = 110;
  public int vertinput = 109;
  public int lineshift = 0;	// Line Number of Line-shift for Extended Exposure
  public int ydim = 256;

	public PIXCIDXXReticonYD5000State() {
  	}
	
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
