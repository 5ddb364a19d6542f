import java.io.Serializable;

/* OVERVIEW:
	Block for characterizing 
	continue/trigger flow
*/

class 
PIXCIDXXBaslerL801KState extends XCAPCaptureAdjustState
	implements  Cloneable, Serializable
{

	public double trt = 0.857e-6; 
						/* the default Basler L801K */
						/* transition time */

	public double camclock = 30.0e+6; // Hz
	public double linerate = 15.0; // Hz
	public double exposure = 100.0; // us commanded
	public int triginput = 110;
										// desired trigger
	public int vertinput = 'm'; // mastered
	/**
	 * The camclock above is in Hz, not MHz.
	 */
	public int ydim = 256;

	/**
	 * Field-by-field copy. The fields declared here are primitives.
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
