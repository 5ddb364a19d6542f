import java.io.Serializable;

/**
* Sentech FSC8KU7(DCL) camera adjustable parms
*
*/

class PIXCIDXXSentechFSC8KU7DCLState
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{



	public	double	camclock = 85e6;    /* 85e6 */
	public	double	linerate = 15.0;
	public  double  exposure = 100.0;      /* (ms) */
	public	int	triginput = 110;
	public	int	vertinput = 109;
	
	public	int	ydim = 256;		// used for line trigger mode
	public	int	linemode = 115;
	
	public	int	bitpack = 0;

	/**
	* Create a copy of this object.
	*
	*@return	Copy
	*/
	public	Object	clone ()

	{
		try
		{
			// Field-by-field copy; the fields declared here are primitives.
			return ((PIXCIDXXSentechFSC8KU7DCLState)
				super.clone ());
		}
		catch (CloneNotSupportedException e)
		{
			// Not reached; the class implements Cloneable.
			throw (new InternalError ());
		}
	}

}
