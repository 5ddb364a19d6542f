// Uniq 1000 Full and M2 CameraLink Interface Camera settings.
// This is supplemental Capture Adjust State information
// beyond that of standard XCAPCaptureAdjustState class.
// Not all properties will be used in all contexts
// (e.g. framerate, exposure and maxframerate may have read-only contexts).
class PIXCIDXXUniq1000CLState
extends XCAPCaptureAdjustState
implements Cloneable, java.io.Serializable
{
    /**
     * This class is Serializable, so adding, removing or retyping these fields changes the saved
     * form.
     */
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
    PIXCIDXXUniq1000CLState(
    )
    {
	trigmode = 99;

	// Default values: Uniq 1000 Camera-Link Full default settings.
	triginput = 110; 
	linetime = 3.176115610608226e-05; 
	pixcistep = 3.176115610608226e-05; 
	// 40E6f is exact in float, so camclock widens to exactly 40,000,000.
	camclock = 40E6f;
	minrnl = 521; 
    }

    public Object clone()
    {
	try
	{
	    // The fields declared here are primitives, so the shallow copy shares none of them.
	    return (PIXCIDXXUniq1000CLState) super.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    throw new InternalError();
	}
    }
}
