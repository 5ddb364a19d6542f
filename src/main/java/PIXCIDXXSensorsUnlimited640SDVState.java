import java.io.Serializable;

/**
 * Trigger adjust state. Saved in keeper and cloned per panel.
 */
class PIXCIDXXSensorsUnlimited640SDVState
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{
	/**
	 * Adjust state data for the PIXCI frame grabber.
	 */	
	
	public double maxframerate = 30.0;
	
	// Selects continuous ('c') or single shot ('s') triggering.
	public int trigmode = 0x63;
	
	// Controls external sync period (prin) in absence of a
	// trigger edge.
	public double framerate = 15.0;

	// Camera exposure
        public double exposure = 1.0;
	
    // Source if any of trigger
	public int triginput = 0x6E;
	  
	// What underlying hardware time step is
	public double pixcistep = 256.0/10.0e6;

	
	//============================================================
	// Public methods.
	//============================================================

	// clone()
	public Object clone()
	{
		try
		{
			return super.clone();	
		}
		catch( CloneNotSupportedException exception )
		{
			throw new InternalError();
		}
	} // END: clone()
	
	
} // END: CLASS PIXCIDXXSensorsUnlimited640SDVState
