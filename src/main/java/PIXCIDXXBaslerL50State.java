import java.io.Serializable;

/* OVERVIEW:
	Block for characterizing a continue/trigger flow
*/

class PIXCIDXXBaslerL50State extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	public int pixperchanel = 2048;


	/**
	 * The panel multiplies this by 1e6, unlike the Hz clocks of other states.
	 */
	public double camclock = 20.0; // MHz

	public double linerate = 5000.0; // Hz

	public double exposure = 100.0; // us commanded

	public int triginput = 110;
										// desired trigger

	public int vertinput = 'm'; // mastered
	public int expcontrol = 0x64;
	public int ydim = 256;
	/**
	 * Overwritten per submodel by initModelAndWidgets. Half of it sets the minimum interval.
	 */
	public int sensorsize = 7664;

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
