/**
*** Public/serializable parameter subclass.
**/

class PIXCIDXXPulnixTMC1000Parms extends MuiParms implements Cloneable
{
	/**
	 * Each array has one slot per unit, indexed by getUnitID(). The adjust panel fills null slots
	 * with defaults.
	 */
	PIXCIDXXPulnixTMC1000State[] adjstate =
		new PIXCIDXXPulnixTMC1000State [16];
	PulnixTMC1000State[] camstate = new PulnixTMC1000State [16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms [16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms [16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	public static PIXCIDXXPulnixTMC1000Parms keeper =
		new PIXCIDXXPulnixTMC1000Parms ();

	static {
		// If loaded parameters have any array shorter than 16, they could not be indexed by every
		// unit, so all of them are replaced with fresh defaults.
		MuiParms.parmsListAndLoad (keeper);
		if (keeper.adjstate.length < 16 ||
			keeper.camstate.length < 16 ||
			keeper.rs232parm.length < 16 ||
			keeper.camlinkparm.length < 16 ||
			keeper.clserparm.length < 16)
			keeper = new PIXCIDXXPulnixTMC1000Parms ();
	}

	public Object getParmsSaveee ()
	{
		return keeper;
	}

	/**
	 * Replaces the shared keeper that every adjust panel reads and writes.
	 */
	public void setParmsSaveee (Object keep)
	{
		keeper = (PIXCIDXXPulnixTMC1000Parms) keep;
	}
}
