/*
 * Holds Opal1000 adjust settings, with defaults of single trigger, no trigger input, 16 Hz rate,
 * 500 Hz maximum and exposure 11.
 */
import java.io.Serializable;

class PIXCIDXXAdimecOpal1000State extends XCAPCaptureAdjustState implements Cloneable, Serializable
  	{
	public int
		trigmode = 's',	// 's'ingle, 'c'ontinuous
		triginput = 'n';
	public double
		framerate = 16,	// frame rate
		maxframerate = 500,
		exposure = 11;			// exposure
			
	public int bitpack = 1;
	
	public PIXCIDXXAdimecOpal1000State ()
		{
		// bayeralg is inherited, and this constructor overrides its default.
		this.bayeralg = 27;
		}
  	public Object clone ()
  	 	{
  	 	try {return (PIXCIDXXAdimecOpal1000State)super.clone ();}
  	 	catch (CloneNotSupportedException cnse) {throw new InternalError ();}	// not possible
  	 	}
	}
