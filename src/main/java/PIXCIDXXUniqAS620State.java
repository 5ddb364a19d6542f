// Uniq AS620 Full CXP/cLHS Interface Camera settings.
// This is supplemental Capture Adjust State information
// beyond that of standard XCAPCaptureAdjustState class.
// Not all properties will be used in all contexts
// (e.g. framerate, exposure and maxframerate may have read-only contexts).
class PIXCIDXXUniqAS620State
extends XCAPCaptureAdjustState
implements Cloneable, java.io.Serializable
{
    public double framerate;
    public double exposure;
    public double maxframerate;
    public int trigmode;		// trigger mode
    public int triginput;		// trigger input
    public double linetime;		// camera scan line time, fixed (sec)
    public double pixcistep;		// pixel interval time, fixed (sec)
    public double camclock;		// pixel clock, fixed (Hz)
    /**
     * minrnl is a double, so the int default 521 is stored as 521.0.
     */
    public double minrnl;		// minimum readout
    public int bitpack;			// use bit-packed format

    public
    PIXCIDXXUniqAS620State(
    )
    {
	// Default state settings.
	trigmode = 99;
	// 15.0f and 60E6f are exact in float, so widening them to double changes neither.
	maxframerate = 15.0f;
	triginput = 110; 
	linetime = 3.221857078420001e-05;
	pixcistep = 3.221857078420001e-05;
	camclock = 60E6f; 
	// Minimum height per trigger
	minrnl = 521;
    }

    public Object clone()
    {
	try
	{
	    // The fields declared here are primitives, so the shallow copy shares none of them.
	    return (PIXCIDXXUniqAS620State) super.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    throw new InternalError();
	}
    }
}
