import java.io.Serializable;

class PIXCIDXXCriticalLink2521State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	// adjustment properties
	// these state values are copied to the adjust panel controls for a particular camera

	public int trigmode        = 99; // trigger mode option list value
	public int triginput       = 110; // trigger input option list value
	public double exposure     = 20; // exposure (percent)
	public double framerate    = 60.0; // nominal frame rate (Hz)
	public int bitpack         = 1; // bit pack

	/** Return a clone of this CaptureState
	 *  @return a new CaptureAdjustState instance with the same parms
	 */
	
	public Object clone ()
	{
		// Shallow copy; the fields declared here are all primitive, so edits to the clone leave
		// the original's copies unchanged.
		try {return (PIXCIDXXCriticalLink2521State)super.clone ();}
		catch (CloneNotSupportedException e) {throw new InternalError();}  // convert to runtime exception
	}
}
