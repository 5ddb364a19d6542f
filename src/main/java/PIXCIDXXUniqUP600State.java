// Uniq UP600 Full USB3 Interface Camera settings.
// This is supplemental Capture Adjust State information
// beyond that of standard XCAPCaptureAdjustState class.
// Not all properties will be used in all contexts
// (e.g. framerate, exposure and maxframerate may have read-only contexts).
class PIXCIDXXUniqUP600State
extends XCAPCaptureAdjustState
implements Cloneable, java.io.Serializable
{
    /**
     * bits defaults to 10; bayeralg, set in the constructor, is inherited.
     */
    public int bits;			// bits per pixel
    public int trigmode;		// trigger mode
    public double framerate;		// framerate (fps)
    public double exposure;		// exposure (seconds)
    public double maxframerate;		// maximum framerate (fps)
    public int triginput;		// trigger input
    public double linetime;		// camera scan line time, fixed (sec)
    public double camclock;		// pixel clock, fixed (Hz)
    public int minrnl;			// minimum readout

    public
    PIXCIDXXUniqUP600State(
    )
    {
        bayeralg = 27;
	bits = 10;
	trigmode = 99;

	// Default values: Uniq UP600 USB3 default settings.
	triginput = 110; 
	linetime = 3.176115610608226e-05;
	// 25E6f is exact in float, so camclock widens to exactly 25,000,000.
	camclock = 25E6f;
	minrnl = 521; 
    }

    public Object clone()
    {
	try
	{
	    // The fields declared here are primitives, so the shallow copy shares none of them.
	    return (PIXCIDXXUniqUP600State) super.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    throw new InternalError();
	}
    }
}
