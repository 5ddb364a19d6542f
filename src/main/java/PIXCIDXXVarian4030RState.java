import java.io.Serializable;

/******************************************************************************
 * Varian 4030R adjust panel state.
 *****************************************************************************/
class PIXCIDXXVarian4030RState
    extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
{

    // Frame rate.
    public double maxframerate = 0.303030303030303030303;
    /**
     * The default is above maxframerate, and setConstraints clamps it into 0.01 to maxframerate.
     * pixcistep below equals 4 / camclock (8e-7) and is recomputed from camclock before use.
     */
    public double framerate = 2.00;

    // Internal/external.
    public int intext = 105;

    // Trigger.
    public int trigmode = 99;
    public int triginput = 110;

    // PIXCI step.
    public double pixcistep = 0.0000008;

    // Camera clock.
    public double camclock = 5.0E006;

    /*------------------------------------------------------------------------
     * Return copy of object.
     *----------------------------------------------------------------------*/
    @Override
    public Object clone() {
	try {
	    return (PIXCIDXXVarian4030RState) super.clone();
	} catch (CloneNotSupportedException x) {
	    // Unreachable, since this class implements Cloneable.
	    throw new InternalError(); /*must not happen*/
	}
    }
}
