import java.io.Serializable;

class PIXCIDXXCohu7900State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	// adjustment properties
	// these state values are copied to the adjust panel controls for a particular camera

    public int maxpixline     = 1004; // maximum pixels to read in each line (active camera columns)
    public int maxlinframe    = 1004; // maximum lines to read (active camera rows)
    public double camclock    = 4E07; // camera sampling frequency (Hz)
	public double framerate   = 30.0; // nominal frame rate (Hz)
	public double exposure    = 100; // exposure (percent)
	public int triginput      = 110; // trigger input option list value
	public int trigmode       = 99; // trigger mode option list value
	/**
	 * Has no initializer; both constructor branches assign it.
	 */
	public int cameraAndPixelFormat; // camera and pixel format code

	/**
	 * There is no no-arg constructor, so every instance needs a model. Only model 1034 gets format
	 * code 67; all others get 1.
	 */
	public PIXCIDXXCohu7900State (int model)
	{

		// kx values specific initialization

		bayeralg = 27;  // bayer algorithm to apply
		
		if (model == 1034)
		{
			cameraAndPixelFormat = 67;
		}
		else
		{
			cameraAndPixelFormat = 1;
		}
	}

	/** Return a clone of this CaptureState
	 *  @return a new CaptureAdjustState instance with the same parms
	 */
	
	public Object clone ()
	{
		// Shallow copy; all fields declared here are primitive, so the clone holds its own values.
		try {return (PIXCIDXXCohu7900State)super.clone ();}
		catch (CloneNotSupportedException e) {throw new InternalError();}  // convert to runtime exception
	}
}
