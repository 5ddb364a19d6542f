import java.io.Serializable;

class PIXCIDXXHitachKPF110State
	extends XCAPCaptureAdjustState
	implements Cloneable,Serializable
{

	public int	mode = 115;
	public int	trigger = 110;
	public double	integration = 1.0;	// in usecs
	public double	framerate = 60.0;	// fps
	public boolean	setonce = false;

	/////////////////////////////
	// possible properties, ranges and other sundries...
	// Hitachi KP-F100 specific

	final double	hperiod = 1.0/33750.0;	// 29.6us

	//////////////////////////////
	// standard supporting methods for these to be nice to java...
	public Object clone(){
		// Cloneable is implemented, so this catch is not expected to run; it becomes an
		// InternalError so clone need not declare the checked exception.
		try{return (PIXCIDXXHitachKPF110State)super.clone();}
		catch (CloneNotSupportedException e){throw new InternalError();}
	}
	
}
