import java.io.Serializable;

class PIXCIDXXCohu7700State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	// adjustment properties
	// these state values are copied to the adjust panel controls for a particular camera

	public double trt         = 0.0; // read time (sec)
	/**
	 * This is 0.03333 s; the trailing digits are binary rounding.
	 */
	public double rnl         = 0.033330000000000005;  // line time (sec)
	public int maxpixline     = 1004; // maximum pixels to read in each line (active camera columns)
	public int maxlinframe    = 1004; // maximum lines to read (active camera rows)
	public double camclock    = 4E07; // camera sampling frequency (Hz)
	public double framerate   = 30.0; // frame rate (Hz)
	public double exposure    = 100; // exposure (percent)
	public int triginput      = 110; // trigger input option list value
	public int trigmode       = 99; // trigger mode option list value
	public int cameraAndPixelFormat; // camera and pixel format code

	/**
	 * There is no no-arg constructor, so every instance needs a model. Model 1032 gets format code
	 * 67; every other model gets 1.
	 */
	public PIXCIDXXCohu7700State (int model)
	{

		// kx values specific initialization

		bayeralg = 27;  // bayer algorithm to apply
		
		if (model == 1032)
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
		try {return (PIXCIDXXCohu7700State)super.clone ();}
		catch (CloneNotSupportedException e) {throw new InternalError();}  // convert to runtime exception
	}
}
