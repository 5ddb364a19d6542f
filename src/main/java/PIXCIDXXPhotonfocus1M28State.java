import java.io.Serializable;

/**
* This object is the class used to retain the current adjust state of a 
* Photonfocus 1M28 configuration.
*/

class PIXCIDXXPhotonfocus1M28State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int pixperchanel = 2048;
	public double camclock = 28000000;
	public double framerate = 10;
	public double maxframerate = 10;					
	public double exposure = 100;
	/**
	 * Trigger input and trigger mode hold character codes, defaulting to 'n' and 'c'.
	 */
	public int triginput = 'n';
	public int ydim = 256;
	public int trigmode = 'c';
	public double pixcistep = 3.657142857142857e-05;

/**
* Clone interceptor.
*/
	@Override
	public Object clone() {
		try {
			return (PIXCIDXXPhotonfocus1M28State) super.clone();
		} catch (CloneNotSupportedException ave) {
			// The checked exception becomes an unchecked error, so callers need no catch.
			throw new InternalError();
		}
		
	}

}
