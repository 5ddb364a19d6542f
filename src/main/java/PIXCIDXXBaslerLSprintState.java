import java.io.Serializable;

/* OVERVIEW:
	Block for characterizing Basler LSprint
	continue/trigger flow
*/

/* State information */

class
PIXCIDXXBaslerLSprintState extends XCAPCaptureAdjustState
	implements  Cloneable, Serializable
{
	public double trt = 0.857e-6; /* the default Basler LSprint
										transition time */

	public double camclock = 30.0e+6; // Hz
	/**
	 * The camclock above is in Hz.
	 */
	public double linerate = 15.0; // Hz
	public double exposure = 100.0; // us commanded
	public int triginput = 110;
										// desired trigger
	public int vertinput = 'm'; // mastered
	public int ydim = 256;
	public int linemode = 's';

	public int bitpack = 1;

	/**
	 * Field-by-field copy. The fields declared here are primitives, so none are shared.
	 */
	public Object clone ()
	{
		try
		{
			return super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError ();
		}
	}
}
