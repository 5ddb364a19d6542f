import java.io.Serializable;

/******************************************************************************

PIXCIDXXRaptorHawkState de XCAPCaptureAdjustState for Raptor Hawk

******************************************************************************/
class PIXCIDXXRaptorHawkState extends XCAPCaptureAdjustState 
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
public PIXCIDXXRaptorHawkState (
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
		// The copy is shallow, but every field this class declares is a primitive, so the clone
		// never shares state added here with the original.
		return (PIXCIDXXRaptorHawkState)super.clone();
	}
	catch(CloneNotSupportedException e)
	{
		// Unreachable while the class implements Cloneable; InternalError keeps clone free of a
		// checked exception.
		throw new InternalError();    // Should never get here.
	}
}

} /* class PIXCIDXXRaptorHawkState */

/* end PIXCIDXXRaptorHawkState.java */
