import java.io.Serializable;

/** The additional state used to parametrize the
 * SMD-1M60 camera adjustment panel.
 * <p>
 * Not all fields are actually used.
 */
class PIXCIDXXSmd1M60State extends XCAPCaptureAdjustState
    implements Cloneable, Serializable
    {

    /** The continuous-acquisition or one-shot mode.
     */
    public int trigmode = 'c';

    /** The controlling frame rate, when the trigger source is the internal
     * clock.
     *<br>Units: Hz.
     */
    public double framerate = 15;

    /** The frame time.
     */
    public double frametime;

    /** The controlling integration time.
     *<br>Units: msec.
     */
    public double exposure = 1.;

    /**  The external-trigger listening mode.
     */
    public int triginput = 'n';

    /** The camera capture clock frequency.
     */
    public double camclock = 20e6;

    /** The camera minimum frame overhead time, in sec.
     */
    public double fval = 0.016;

    /** The camera "line" time.
     */
    public double shift = 0.002062;

    /** The maximum frame rate.
     */
    public double maxfr = 60.0;

    /** Make a copy.
     *<br>Writes: itself.
     */
    public Object clone()
	{
	// A field-by-field copy; every field declared here is a primitive, so the copy shares nothing
	// with the original.
	try
	    { return ((PIXCIDXXSmd1M60State) super.clone()); }
	catch (CloneNotSupportedException ex) { throw new InternalError(); }
	}
}
