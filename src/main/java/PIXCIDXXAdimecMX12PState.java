import java.io.Serializable;

/**
 * Adjust state for the MX12P; exposure is in msec, rates in Hz.
 */
class PIXCIDXXAdimecMX12PState extends XCAPCaptureAdjustState implements Cloneable, Serializable
  	{
	public int
		trigmode = 'c',
		triginput = 'n',
		minrnl = 1032;
	public double
		framerate,
		maxframerate = 15,	// upper limit for frame rate adjustment
		linepulses = 1664,
		camclock = 20e6,		// camera clock, Hz
		exposure = 1;				// in msec
	public Object clone ()
  	 	{
  	 	// Cannot throw because this class implements Cloneable.
  	 	try {return (PIXCIDXXAdimecMX12PState)super.clone ();}
  	 	catch (CloneNotSupportedException cnse) {throw new InternalError ();}	// not possible
  	 	}
	}
