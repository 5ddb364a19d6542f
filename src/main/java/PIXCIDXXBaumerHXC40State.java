import java.io.Serializable;

/* OVERVIEW:
	Block for characterizing Baumer HXC40
	trigger flow
*/

/* State information */

class 
PIXCIDXXBaumerHXC40State extends XCAPCaptureAdjustState
	implements  Cloneable, Serializable
{

	public int trigmode =  115; // trigger mode 

	public double framerate = 100.0; // Hz
	public double exposure = 10.0; // us commanded
	public int triginput = 110;
									// desired trigger
	public double maxframerate = 30.0; // Hz camera's maximum

	public int bitpack = 0;
	/**
	 * Unit is Hz here.
	 */
	public double camclock = 80.0e+6; // Hz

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
