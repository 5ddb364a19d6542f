/**
 * Keeps saved TMX6DHD state for 16 units (adjust state, camera state, Camera Link serial parms and
 * white balance parms) in the static keeper, loaded when the class initializes. If any loaded
 * array has fewer than 16 entries, the keeper is replaced with empty defaults.
 */
class PIXCIDXXAdimecTMX6DHDParms extends MuiParms implements Cloneable
	{
	PIXCIDXXAdimecTMX6DHDState [] adjstate = new PIXCIDXXAdimecTMX6DHDState [16];
	AdimecTMX6DHDState [] camstate = new AdimecTMX6DHDState [16];
	KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16];
	PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms [16];
	public static PIXCIDXXAdimecTMX6DHDParms keeper = new PIXCIDXXAdimecTMX6DHDParms ();
	static
		{
		MuiParms.parmsListAndLoad (keeper);
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXAdimecTMX6DHDParms ();
		}
	public Object getParmsSaveee (){return keeper;}
	public void setParmsSaveee (Object parms){keeper = (PIXCIDXXAdimecTMX6DHDParms)parms;}
	}
