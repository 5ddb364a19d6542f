import java.io.Serializable;

class PIXCIDXXHitachiHVF22State 
	extends XCAPCaptureAdjustState
	implements Cloneable,Serializable
{

	public int	trigmode = 115;
	public int	triginput = 110;
	public double	integration = 1.0;	// in usecs
	public double	framerate = 15.0;	// fps
	/**
	 * About one frame period at the default 15 fps: 1/15 is roughly 0.0667 s.
	 */
	public double	minframetime = 0.0666;

	public double camclock = 2.88E7;
	public int pixelfmt = 32;

	/////////////////////////////
	// possible properties, ranges and other sundries...
	// Hitachi HV-F22 specific



	//////////////////////////////
	// standard supporting methods for these to be nice to java...
	public Object clone()
	{
		try
		{
			return (PIXCIDXXHitachiHVF22State)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Cloneable is implemented, so this is not expected; it avoids declaring the checked
			// exception.
			throw new InternalError();
		}
	}

}
