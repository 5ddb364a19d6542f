/**
 * Keeps saved state for 16 units (adjust state, camera state and RS-232 parms) in the static
 * keeper, which is loaded at class initialization. If any loaded array has fewer than 16 entries,
 * the keeper is reset to empty defaults.
 */
class PIXCIDXXAdimecMX12PParms extends MuiParms implements Cloneable
	{
	PIXCIDXXAdimecMX12PState [] adjstate = new PIXCIDXXAdimecMX12PState [16];
	AdimecMX12PState [] camstate = new AdimecMX12PState [16];
	RS232SerialControlParms [] rs232parm = new RS232SerialControlParms [16];
	public static PIXCIDXXAdimecMX12PParms keeper = new PIXCIDXXAdimecMX12PParms ();
	static
		{
		MuiParms.parmsListAndLoad (keeper);
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.rs232parm.length < 16)
			keeper = new PIXCIDXXAdimecMX12PParms ();
		}
	public Object getParmsSaveee (){return keeper;}
	public void setParmsSaveee (Object parms){keeper = (PIXCIDXXAdimecMX12PParms)parms;}
	}
