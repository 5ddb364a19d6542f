// Uniq 600 Full and M3 CLHS Interface Camera settings.
// This is supplemental Capture Adjust State information
// beyond that of standard XCAPCaptureAdjustState class.
// Not all properties will be used in all contexts
// (e.g. framerate, exposure and maxframerate may have read-only contexts).
class PIXCIDXXUniq600CLState
extends XCAPCaptureAdjustState
implements Cloneable, java.io.Serializable
{
    public int maxbits;			// maximum bits per pixel
    public int bits;			// bits per pixel
    public int trigmode;		// trigger mode
    /**
     * The constructor leaves rev3 and bitpack at 0.
     */
    public int rev3;			// rev 3 camera?
    /**
     * framerate, exposure and maxframerate start at 0.0 until assigned.
     */
    public double framerate;		// framerate (fps)
    public double exposure;		// exposure (seconds)
    public double maxframerate;		// maximum framerate (fps)
    public int triginput;		// trigger input
    public double linetime;		// camera scan line time, fixed (sec)
    public double pixcistep;		// pixel interval time, fixed (sec)
    public double camclock;		// pixel clock, fixed (Hz)
    public int minrnl;			// minimum readout
    public int bitpack;			// use bit-packed format

    public
    PIXCIDXXUniq600CLState(
    )
    {
        bayeralg = 27;
	maxbits = 10;
	bits = 10;
	trigmode = 99;

	// Default values: Uniq 600 Full default settings.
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
	    // Every field declared here is a primitive, so the shallow copy shares none of them.
	    return (PIXCIDXXUniq600CLState) super.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    throw new InternalError();
	}
    }
}
