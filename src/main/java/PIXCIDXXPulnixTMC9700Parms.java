/**
 * Holds one adjust-state, camera-state and serial-setting slot for each of 16 units in the static
 * keeper, loaded at class initialization and replaced by an empty set if any loaded array is
 * shorter than 16.
 */
class PIXCIDXXPulnixTMC9700Parms extends MuiParms implements Cloneable
	{
	PIXCIDXXPulnixTMC9700State[] adjstate =
		new PIXCIDXXPulnixTMC9700State[16];
	PulnixTMC9700State[] camstate =
		new PulnixTMC9700State[16];
	RS232SerialControlParms[] rs232parm =
		new RS232SerialControlParms[16];
  public static PIXCIDXXPulnixTMC9700Parms keeper = new PIXCIDXXPulnixTMC9700Parms();
	static
		{
		MuiParms.parmsListAndLoad(keeper);
		/* Discard loaded parms that have too few entries */
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.rs232parm.length < 16)
			keeper = new PIXCIDXXPulnixTMC9700Parms();
		}

  @Override
  public Object getParmsSaveee() { return(keeper); }
  @Override
  public void setParmsSaveee(Object parmsl) { keeper = (PIXCIDXXPulnixTMC9700Parms) parmsl; }
	}
