/*
 * Default per-slot state for a KP-F100A: trigger settings, integration, frame rates and timing
 * constants, copyable through clone.
 */
import java.io.Serializable;

class PIXCIDXXHitachiKPF100AState 
	extends XCAPCaptureAdjustState
	implements Cloneable,Serializable
{

	/** Hitachi KP-F100A specific **/
	public int	trigmode = 115;
	public int	triginput = 110;
	public double	integration = 1.0;	// in usecs
	public double	framerate = 12;		// in fps
	public double	maxframerate = 24;	// in fps 

	public boolean	setonce = false;
	public int		rnl = 1038;
	/**
	 * Equals 1/12528 s, about 79.8 µs.
	 */
	public double	hperiod = 1.0/12528.0;	
	public double	pixcistep = 1.0/12528.0;	

	/**
	 * Because the class implements Cloneable, CloneNotSupportedException is not expected, so it is
	 * rethrown as InternalError.
	 */
	public Object clone() {
		try{return (PIXCIDXXHitachiKPF100AState)super.clone();}
		catch (CloneNotSupportedException e){throw new InternalError();}
	}
}
