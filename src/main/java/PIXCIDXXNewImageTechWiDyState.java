import java.io.Serializable;

/**
 *	Capture adjustment parameters (which can be saved to preferences).
 */
class PIXCIDXXNewImageTechWiDyState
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
  public double framerate;

  /**
   *	Initial exposure.
   */
  public double exposure;

  /**
     *  Input trigger.
     */
  public int triginput = 110;

  /**
   *	The last max framerate.
   */
  public double maxframerate = 0.;

  /**
   *	The requested bitpacking.
   */
  public int bitpack = 0;


	/**
	 *	Constructor.
	 */
	public PIXCIDXXNewImageTechWiDyState (int submodel) 
	{ 
	}


	/**
	 *	Makes a copy.
	 */
	public Object clone () {

		// Shallow copy; the fields declared here are primitives, so the copy's values for them are
		// separate from the original's.
		try
		{
			return ((PIXCIDXXNewImageTechWiDyState) super.clone ());
		}
		catch (CloneNotSupportedException e)
		{
			// Can't occur while the class implements Cloneable.
			throw (new InternalError ());
		}
	}


} /* /class PIXCIDXXNewImageTechWiDyState */
