// Settings for the Cohu 7700 cameras

class PIXCIDXXCohu7700Parms extends MuiParms implements Cloneable
{
	// instance data

	PIXCIDXXCohu7700State []    adjstate = new PIXCIDXXCohu7700State [16]; // state for adjustments
	Cohu7700State []            camstate = new Cohu7700State [16]; // state last used for camera
	RS232SerialControlParms []  rs232parm = new RS232SerialControlParms[16]; // RS-232 parms for serial port
	KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms[16]; // Camera Link parms for serial port
	CamLinkCOMSerialControlParms [] clserparm = new CamLinkCOMSerialControlParms[16]; // Camera Link COM parms for serial port
	PIXCIDXXWhiteBalanceParms []    wbparm = new PIXCIDXXWhiteBalanceParms[16]; // white balance parms

	// the keeper (defaults)

	public static PIXCIDXXCohu7700Parms keeper = new PIXCIDXXCohu7700Parms();

	// function to get the actual object to be serialized (serializer calls this just before saving, so we return keeper)

	public Object getParmsSaveee()
	{
		return keeper;
	}

	public void setParmsSaveee (Object parms)
	{
		keeper = (PIXCIDXXCohu7700Parms)parms;
	}

	// static initializer

	static
	{
		// Runs after keeper's field initializer, since static initializers run in textual order,
		// so keeper is already built when passed here.
		MuiParms.parmsListAndLoad (keeper);  // list and load this class
		
		// wbparm is checked too; any array shorter than 16 replaces all loaded settings with new
		// defaults.
		if ((keeper.adjstate.length < 16) ||
			(keeper.camstate.length < 16) ||
			(keeper.rs232parm.length < 16) ||
			(keeper.wbparm.length < 16) ||
			(keeper.camlinkparm.length < 16) ||
			(keeper.clserparm.length < 16)) keeper = new PIXCIDXXCohu7700Parms (); // re-allocate if wrong length
	}
}
