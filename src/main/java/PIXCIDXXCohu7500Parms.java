// Settings for the Cohu 7500 cameras

class PIXCIDXXCohu7500Parms extends MuiParms implements Cloneable
{
	// instance data

	PIXCIDXXCohu7500State []    adjstate = new PIXCIDXXCohu7500State [16]; // state for adjustments
	Cohu7500State []            camstate = new Cohu7500State [16]; // state last used for camera
	RS232SerialControlParms []  rs232parm = new RS232SerialControlParms[16]; // RS-232 parms for serial port
	KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms[16]; // Camera Link parms for serial port

	// the keeper (defaults)

	public static PIXCIDXXCohu7500Parms keeper = new PIXCIDXXCohu7500Parms();

	// function to get the actual object to be serialized (serializer calls this just before saving, so we return keeper)

	public Object getParmsSaveee()
	{
		// Returns the shared static keeper, not this instance, so saving any instance saves the
		// same defaults.
		return keeper;
	}

	public void setParmsSaveee (Object parms)
	{
		keeper = (PIXCIDXXCohu7500Parms)parms;
	}

	// static initializer

	static
	{
		MuiParms.parmsListAndLoad (keeper);  // list and load this class
		
		// If any of the four arrays is loaded shorter than 16, all loaded settings are dropped for
		// new defaults; longer arrays pass.
		if ((keeper.adjstate.length < 16) ||
			(keeper.camstate.length < 16) ||
			(keeper.rs232parm.length < 16) ||
			(keeper.camlinkparm.length < 16)) keeper = new PIXCIDXXCohu7500Parms (); // re-allocate if wrong length
	}
}
