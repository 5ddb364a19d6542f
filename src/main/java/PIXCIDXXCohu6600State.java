import java.io.Serializable;

class PIXCIDXXCohu6600State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	// adjustment properties
	// these state values are copied to the adjust panel controls for a particular camera

	public double lineperiod  = 6.35e-05;  // line period (sec)
	public double maxframerate = 60.0; // max frame rate (frames/sec)
	public int trigmode       = 99; // trigger mode option list value
	public double framerate   = 15.0;
	public double exposure    = 1.0;
	public int triginput      = 110; // trigger input option list value
	public int cammode        = 49; // camera mode option list value
	public int shutter        = 49; // camera shutter option list value
	/**
	 * Stored in Hz, so 12.5e6 is 12.5 MHz.
	 */
	public double camclock    = 12.5e6; // camera sampling frequency (Hz)

	/** Return a clone of this CaptureState
	*  @return a new CaptureAdjustState instance with the same parms
	*/
	
	public Object clone ()
	{
		// Shallow copy; the fields declared here are all primitive, so the clone's values change
		// independently of the original's.
		try {return (PIXCIDXXCohu6600State)super.clone ();}
		catch (CloneNotSupportedException e) {throw new InternalError();}  // convert to runtime exception
	}
}
