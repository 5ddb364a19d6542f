import java.io.Serializable;

/**
* SensorsUnlimited640iSDV camera adjustable parms
* extended by pixciDXX
*
*/

class PIXCIDXXSensorsUnlimited640iSDVState
        extends XCAPCaptureAdjustState
        implements Cloneable, Serializable {

        /* added by pixci XX */
        public	double	maxframerate = 31.6; /* external trigger 16.6, dual 31.6, camera */
	public  int     trigmode = 99;     /* 97 (int'l), 98 (ext'l), 99 (dual) */
	public  double  framerate = 15.0;  /* (Hz) */
	public  double	exposure  = 1.0;   /* (ms) */
	public	int	triginput = 110;
	public	double	pixcistep = 2.3296023296023295e-05; /* clock is read-only, kxcl::CC_PIXEL_CLOCK is on the PIXCI */
       
	/**
	* Create a copy of this object.
	*
	*@return	Copy
	*/
	public	Object	clone ()

	{
		try
		{
			// Field-by-field copy. This class's own fields are all primitives, so they are copied
			// by value.
			return ((PIXCIDXXSensorsUnlimited640iSDVState)
				super.clone ());
		}
		catch (CloneNotSupportedException e)
		{
			// Not reached, since this class implements Cloneable.
			throw (new InternalError ());
		}
	}

}
