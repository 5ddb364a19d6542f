/*
 * Stores one panel's settings: the clock, channel and trt values the panel sets per submodel, plus
 * line rate in Hz, exposure in microseconds, trigger and vertical codes, and lines per image;
 * clone copies it for saving and restoring.
 */
import java.io.Serializable;

class PIXCIDXXGigaphotonState extends XCAPCaptureAdjustState implements Cloneable, Serializable
{
 	public double trt= 8.57e-7;
	public int pixperchanel=1024;
	public double camclock= 33.e6;

	public double linerate= 15, exposure= 100; 
	public int triginput= (int)'n';
	public int vertinput= (int)'m';
	public int ydim=256;
	
	public Object clone()
	{   
		try 
		{
			return (PIXCIDXXGigaphotonState)super.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
			throw new InternalError();
		}
	}

}
