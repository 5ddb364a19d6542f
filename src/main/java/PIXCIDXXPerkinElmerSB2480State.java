import java.io.Serializable;

/**
 *	Capture adjustment parameters (which can be saved to preferences).
 */
class PIXCIDXXPerkinElmerSB2480State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{

  /**
   *    Transfer rate.
   */
  public double trt = 0.;

  /**
     *  Camera clock frequency in Hz.
     */
  public double camclock = 30000000.;

  /**
   *	Default input camera line rate.
   */
  public double linerate = 15.;

  /**
   *	Maximum input camera line rate.
   */
  public double maxlinerate = 15.;

  /**
   *	Initial exposure.
   */
  public double exposure = 100.;


  /**
     *  PIXCI trigger input.
     */
  public int triginput = 110;

  /**
     *  PIXCI vertical input.
     */
  public int vertinput = 109;


  /**
     *  Camera sensor height.
     *  Units: lines
     */
  public int ydim = 256;


	/**
	 *	Makes a copy.
	 */
	public Object clone ()
	{
		// Shallow copy; the fields declared here are primitives, so the copy's values for them are
		// separate from the original's.
		try
		{
			return ((PIXCIDXXPerkinElmerSB2480State) super.clone ());
		}
		catch (CloneNotSupportedException e)
		{
			// Can't occur while the class implements Cloneable.
			throw (new InternalError ());
		}
	}


} /* /class PIXCIDXXPerkinElmerSB2480State */
