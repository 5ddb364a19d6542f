/**
 * Keeps one saved adjust state, camera state and serial link parameter set per unit, in arrays of
 * 16 slots reached through the static keeper; after loading, keeper is replaced by an empty
 * instance if any array is shorter than 16.
 */
class PIXCIDXXSensorsUnlimited640SDVParms
	extends MuiParms
	implements Cloneable
{
	PIXCIDXXSensorsUnlimited640SDVState[] adjstate =
		new PIXCIDXXSensorsUnlimited640SDVState[16];
    SensorsUnlimited640SDVState[] camstate =
		new SensorsUnlimited640SDVState[16];
	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[16];

	//-----------------------------------------------------------------

	//	Static initializer.
	public static PIXCIDXXSensorsUnlimited640SDVParms keeper =
		new PIXCIDXXSensorsUnlimited640SDVParms();
	static
	{
		MuiParms.parmsListAndLoad( keeper );
		if(	keeper.adjstate.length < 16
		||	keeper.camstate.length < 16
		||	keeper.camlinkparm.length < 16 )
		{
			// This drops every loaded slot, so each unit starts with null entries, which the
			// adjust panel's constructor replaces with new objects.
			keeper = new PIXCIDXXSensorsUnlimited640SDVParms();
		}
	}

	//-----------------------------------------------------------------

	// Public.

	// Application returns our parms to be saved.
	public Object getParmsSaveee()
	{ return keeper; }

	// Application sets our parms as loaded.
	public void setParmsSaveee( Object parms )
	{
		keeper = (PIXCIDXXSensorsUnlimited640SDVParms) parms;
	}
} // END: PIXCIDXXSensorsUnlimited640SDVParms()
