// Settings for the Critical Link 2521 cameras

class PIXCIDXXCriticalLink2521Parms extends MuiParms implements Cloneable
{
	// instance data

	PIXCIDXXCriticalLink2521State [] 	 adjstate = new PIXCIDXXCriticalLink2521State [16]; // state for adjustments
	CriticalLink2521State []              camstate = new CriticalLink2521State [16]; // state last used for camera
	KxclibCamLinkSerialControlParms []        camlinkparm = new KxclibCamLinkSerialControlParms[16]; // Camera Link parms for serial port

	// the keeper (defaults)

	public static PIXCIDXXCriticalLink2521Parms keeper = new PIXCIDXXCriticalLink2521Parms();

	// function to get the actual object to be serialized (serializer calls this just before saving, so we return keeper)

	public Object getParmsSaveee()
	{
		// Returns the shared static keeper, not this instance, so saving any instance saves the
		// same defaults.
		return keeper;
	}

	public void setParmsSaveee (Object parms)
	{
		keeper = (PIXCIDXXCriticalLink2521Parms)parms;
	}

	// static initializer

	static
	{
		MuiParms.parmsListAndLoad (keeper);  // list and load this class
		
		// Three arrays are checked here; any one shorter than 16 discards all loaded settings for
		// new defaults.
		if ((keeper.adjstate.length < 16) ||
			(keeper.camstate.length < 16) ||
			(keeper.camlinkparm.length < 16)) keeper = new PIXCIDXXCriticalLink2521Parms (); // re-allocate if wrong length
	}
}
