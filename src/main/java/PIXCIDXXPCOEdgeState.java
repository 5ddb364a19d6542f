import java.io.Serializable;

/**
 *	Capture adjustment parameters (which can be saved to preferences).
 */
class PIXCIDXXPCOEdgeState
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{

  /**
   *    Camera operating mode.
   */
  public int trigmode = 115;

  /**
   *	Default input camera frame rate.
   */
  public double framerate = 0.;

  /**
   *	Initial exposure.
   */
  public double exposure = 20.;

  /**
   *	Maximum allowed framerate.
   */
  public double maxframerate = 30.;


  /**
     *  Input trigger.
     */
  public int triginput = 110;

  /**
     *  Camera clock frequency in Hz.
     *	Default:  85MHz.
     */
  public double camclock = 85000000.;


	/**
	 *	Constructor.
	 */
	public PIXCIDXXPCOEdgeState (int submodel) 
	{
	}


	/**
	 *	Makes a copy.
	 */
	public Object clone ()
	{
		// Shallow copy; the fields declared here are primitives, so the copy's values for them are
		// separate.
		try
		{
			return ((PIXCIDXXPCOEdgeState) super.clone ());
		}
		catch (CloneNotSupportedException e)
		{
			// Can't occur while the class implements Cloneable.
			throw (new InternalError ());
		}
	}


} /* /class PIXCIDXXPCOEdgeState */
