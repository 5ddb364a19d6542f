import java.io.Serializable;

/**
* Adjust state retained per unit number.
*/
class PIXCIDXXChrontel5002State
	extends
	XCAPCaptureAdjustState
	implements
	Cloneable,
	Serializable
{
	/**
	 * Widget settings.
	 */

	public int videomode = IntX.CCCC('C', 'N', 'T', '1');

	public int format = 8;
	
	public int rawdata = 0;

	/**
	 * Clones and returns object.
	 * 
	 * @return clone.
	 */
	public Object clone()
	{
		try
		{
			// All fields are ints, so this shallow copy is fully independent of the original.
			return (PIXCIDXXChrontel5002State) super.clone();
		} catch (CloneNotSupportedException cnse)
		{
			throw new InternalError();
		}
	}

}
