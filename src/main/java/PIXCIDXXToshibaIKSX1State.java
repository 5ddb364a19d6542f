import java.io.Serializable;

/**
* Convenience structure to keep camera parameters between
  adjust panel instances.
*/ 
class PIXCIDXXToshibaIKSX1State
    extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{

    public double trt = 0.007;
    public int maxpixline = 1392;
	public int maxlinframe = 1040;
	public double camclock = 28636360.;

	/**
	* Frame rate in Hertz.
 	*/
	public double framerate = 14.800;

	/**
	* Exposure time in milliseconds, as set in
	* the GUI.
	*/
	public double integration = 100.;

	public int triginput = 'n';
	public int trigmode = 'c';

	public double maxframerate  = 14.980;
	/**
	 * rnl is the readout seconds per frame: trt plus one frame period at maxframerate. 0.0667557
	 * is 1/14.98.
	 */
	public double rnl = 0.06675567423230974;
 
	/**
	 * The fields declared here are primitives, so the shallow copy does not share them with the
	 * original.
	 */
	public Object clone() {
	    try {
		return (PIXCIDXXToshibaIKSX1State) super.clone();
	    } catch(CloneNotSupportedException ex) {
		throw new InternalError();
	    }
	}
	
} // class PIXCIDXXToshibaIKSX1State
