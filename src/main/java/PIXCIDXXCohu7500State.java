import java.io.Serializable;

class PIXCIDXXCohu7500State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	// adjustment properties
	// these state values are copied to the adjust panel controls for a particular camera

	public double lineperiod  = 7.98e-05;  // line period (sec)
	public double maxframerate = 24.0; // max frame rate (frames/sec)
	public int trigmode       = 99; // trigger mode option list value
	public double framerate   = 15.0;
	public double exposure    = 1.0;
	public int triginput      = 110; // trigger input option list value
	public double camclock    = 20.08e6; // camera sampling frequency (Hz)
	public double trt         = 7.0e-3; // read time (sec)
	public double tbf         = 10.0e-3; // blanking and inter-frame time (sec)
	/**
	 * Equals 1024 / camclock: 1024 / 20.08e6 = 5.0996e-5 s. It is a fixed default and does not
	 * follow camclock if that changes.
	 */
	public double pixcistep   = 5.099601593625498e-05; // PIXCI step time (sec)

	/** Return a clone of this CaptureState
	*  @return a new CaptureAdjustState instance with the same parms
	*/
	
	public Object clone ()
	{
		// Shallow copy; all fields declared here are primitive, so the clone holds its own values.
		try {return (PIXCIDXXCohu7500State)super.clone ();}
		catch (CloneNotSupportedException e) {throw new InternalError();}  // convert to runtime exception
	}
}
