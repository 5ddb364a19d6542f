import java.io.Serializable;

class PIXCIDXXHitachiKPF100State 
	extends XCAPCaptureAdjustState
	implements Cloneable,Serializable
{

	public int	trigmode = 115;
	public int	triginput = 110;
	public double	integration = 1.0;	// in usecs
	public double	framerate = 60.0;	// fps
	public boolean	setonce = false;

	/////////////////////////////
	// possible properties, ranges and other sundries...
	// Hitachi KP-F100 specific

	//////////////////////////////
	// standard supporting methods for these to be nice to java...
	public Object clone(){
		try{return (PIXCIDXXHitachiKPF100State)super.clone();}
		catch (CloneNotSupportedException e){throw new InternalError();}
	}

	// default constructor
	public PIXCIDXXHitachiKPF100State() {
		// bayeralg is not declared here. Deserialization never runs this constructor, so a
		// restored object does not get 27 from it.
		bayeralg = 27;
	}
	
}
