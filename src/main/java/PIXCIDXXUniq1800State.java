// Uniq 1800 M3/C3 CLHS Interface Camera settings.
// This is supplemental Capture Adjust State information
// beyond that of standard XCAPCaptureAdjustState class.
// Not all properties will be used in all contexts
// (e.g. framerate, exposure and maxframerate may have read-only contexts).
class PIXCIDXXUniq1800State
extends XCAPCaptureAdjustState
implements Cloneable, java.io.Serializable
{
    public int trigmode;		// trigger mode
    public double framerate;		// framerate (fps)
    public double exposure;		// exposure (seconds)
    public double maxframerate;		// maximum framerate (fps)
    public int triginput;		// trigger input
    public double linetime;		// camera scan line time, fixed (sec)
    public double pixcistep;		// pixel interval time, fixed (sec)
    public double camclock;		// pixel clock, fixed (Hz)
    public int minrnl;			// minimum readout

    public
    PIXCIDXXUniq1800State(
    )
    {
        // bayeralg is inherited; this class only sets its default.
        bayeralg = 27;
	trigmode = 99;

	// Default values: Uniq 1800 default settings.
	triginput = 110; 
	linetime = 3.176115610608226e-05;
	pixcistep = 3.176115610608226e-05;
	// 25E6f is exact in float, so camclock widens to exactly 25,000,000.
	camclock = 25E6f;
	minrnl = 521; 
    }

    public Object clone()
    {
	try
	{
	    // The fields declared here are primitives, so the shallow copy shares none of them.
	    return (PIXCIDXXUniq1800State) super.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    throw new InternalError();
	}
    }
}
