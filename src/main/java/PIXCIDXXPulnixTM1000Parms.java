/**
 * Keeps per-unit saved adjustment and camera settings in the static keeper, which the adjust panel
 * reads when it opens and writes when it is disposed.
 */
class PIXCIDXXPulnixTM1000Parms
	extends MuiParms
	implements Cloneable
{
	PIXCIDXXPulnixTM1000State[]	adjstate	= new PIXCIDXXPulnixTM1000State[16];
	PulnixTM1000Settings[]		camstate	= new PulnixTM1000Settings[16];

	public static PIXCIDXXPulnixTM1000Parms	keeper	= new PIXCIDXXPulnixTM1000Parms();

	static
	{
		MuiParms.parmsListAndLoad(keeper);
		// A loaded keeper whose arrays hold fewer than 16 units is replaced by an empty one.
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16)
			keeper = new PIXCIDXXPulnixTM1000Parms();
	}

	public Object getParmsSaveee()
	{
		return keeper;
	}

	public void setParmsSaveee(Object prm)
	{
		keeper = (PIXCIDXXPulnixTM1000Parms) prm;
	}
}
