import java.io.Serializable;

class PIXCIDXXCohu7800State
    extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{
    // adjustment properties
    // these state values are copied to the adjust panel controls for a particular camera
 
    public double rnl         = 0.001;  // line time (sec)
    public int maxpixline     = 1004; // maximum pixels to read in each line (active camera columns)
    public int maxlinframe    = 1004; // maximum lines to read (active camera rows)
    public double camclock    = 4E07; // camera sampling frequency (Hz)
    public double framerate   = 30.0; // nominal frame rate (Hz)
    /**
     * Defaults to 30 percent, unlike the 100 percent of the 7700 and 7900 states.
     */
    public double exposure    = 30.0; // exposure (percent)
    public int triginput      = 110; // trigger input option list value
    public int doublepulse    = 101; // doublepulse option list value
    public int trigmode       = 99; // trigger mode option list value
    public int cameraAndPixelFormat; // camera and pixel format code

    /**
     * There is no no-arg constructor, so every instance needs a model. Models 1031, 1036 and 1038
     * get format code 67; any other model gets 1.
     */
    public PIXCIDXXCohu7800State (int model)
    {

        // kx values specific initialization

        bayeralg = 27;  // bayer algorithm to apply
        
        if ((model == 1031) ||
                (model == 1036) ||
                (model == 1038))
        {
            cameraAndPixelFormat = 67;
        }
        else
        {
            cameraAndPixelFormat = 1;
        }
    }

    /** Return a clone of this CaptureState
     *  @return a new CaptureAdjustState instance with the same parms
     */
    
    public Object clone ()
    {
        // Shallow copy; all fields declared here are primitive, so the clone holds its own values.
        try {return (PIXCIDXXCohu7800State)super.clone ();}
        catch (CloneNotSupportedException e) {throw new InternalError();}  // convert to runtime exception
    }
}
