// Settings for the Cohu 6600 camera

class PIXCIDXXCohu6600Parms extends MuiParms implements Cloneable
{
	// instance data

	PIXCIDXXCohu6600State []         adjstate = new PIXCIDXXCohu6600State [16]; // state for adjustments
	PIXCIDXXWhiteBalanceParms []    wbparm = new PIXCIDXXWhiteBalanceParms[16]; // white balance parms

	// the keeper (defaults)

	public static PIXCIDXXCohu6600Parms keeper = new PIXCIDXXCohu6600Parms();

	// function to get the actual object to be serialized (serializer calls this just before saving, so we return keeper)

	public Object getParmsSaveee()
	{
		// Returns the shared static keeper, not this instance, so saving any instance saves the
		// same defaults.
		return keeper;
	}

	public void setParmsSaveee (Object parms)
	{
		keeper = (PIXCIDXXCohu6600Parms)parms;
	}

	// static initializer

	static
	{
		MuiParms.parmsListAndLoad (keeper);  // list and load this class
		
		// Any array loaded shorter than 16 discards every loaded setting for fresh defaults;
		// longer arrays are kept.
		if ((keeper.adjstate.length < 16) || (keeper.wbparm.length < 16)) keeper = new PIXCIDXXCohu6600Parms ();  // re-allocate if wrong length
	}
}
