import java.io.Serializable;

/******************************************************************************

PIXCIDXXRaptorOspreyState de XCAPCaptureAdjustState for Raptor Osprey

******************************************************************************/
class PIXCIDXXRaptorOspreyState extends XCAPCaptureAdjustState 
                             implements Cloneable,Serializable
{
	// Parameters of state -

	// Uninitialized trigger modes
	public int trigmode
		= 's';

    // Uninitialized trigger styles
	public int trigstyle
		= '~';

    // Frame rate for video
	public double framerate;

    // Exposure for video
	public double exposure;

    // Trigger input for single frame grab
    public int triginput
        = 'n';

    // Maximum frame rate for video
    public double maxframerate
        = 30.0;

    // Bit packing
	public int bitpack
		= 1;

    // Number of bits per pixels
	public int bits
		= 12;

/******************************************************************************

Constructor.

******************************************************************************/
public PIXCIDXXRaptorOspreyState (
	int unit
)
{
}

/******************************************************************************

Method to clone a data structure aware of Cloneable.

Returns:
Object reference to clone of this object.
******************************************************************************/
public Object clone ( ) 
{
	try
	{
		// Fields declared here are all primitives, so this shallow copy gives the clone its own
		// trigger, rate, exposure and bit settings.
		return (PIXCIDXXRaptorOspreyState)super.clone();
	}
	catch(CloneNotSupportedException e)
	{
		// Cannot be reached while this class implements Cloneable; InternalError avoids declaring
		// the checked exception.
		throw new InternalError();    // Should never get here.
	}
}

} /* class PIXCIDXXRaptorOspreyState */

/* end PIXCIDXXRaptorOspreyState.java */
