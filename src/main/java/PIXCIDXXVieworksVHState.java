/*
 * Holds the Vieworks adjust settings: trigger mode and input codes, frame rate and its ceiling,
 * exposure, camera clock and bit packing. Field initializers and the constructor set the defaults,
 * and Serializable with Cloneable lets copies be stored and restored.
 */
import java.io.Serializable;

/******************************************************************************
 * Vieworks adjust panel state.
 *****************************************************************************/
class PIXCIDXXVieworksVHState
    extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{

    // Trigger.
    public int trigmode = 99;
    public int triginput = 110;

    // Frame rate.
    public double framerate = 20.0;
    public double maxframerate= 33.0;

    // Exposure.
    public double exposure = 100;

    // Camera clock.
    public double camclock = 4.0E007;
    
    // Bit packing.
    public int bitpack = 0;
    
    /*------------------------------------------------------------------------
     * Constructor.
     *----------------------------------------------------------------------*/
    public PIXCIDXXVieworksVHState() {
	// This runs after the superclass constructor, so 27 replaces whatever value that constructor
	// gave the inherited bayeralg.
	bayeralg = 27;
    }

    /*------------------------------------------------------------------------
     * Return copy of object.
     *----------------------------------------------------------------------*/
    @Override
    public Object clone() {
	try {
	    return (PIXCIDXXVieworksVHState) super.clone();
	} catch (CloneNotSupportedException x) {
	    // The class implements Cloneable, so this checked exception is not expected; if it ever
	    // occurs it becomes an InternalError.
	    throw new InternalError(); /*must not happen*/
	}
    }
}
