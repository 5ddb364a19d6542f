/**
 * Keeps saved Opal1000 state for 16 units (adjust state, camera state, Camera Link serial parms
 * and white balance parms) in the static keeper, loaded when the class initializes. If any loaded
 * array has fewer than 16 entries, the keeper is replaced with empty defaults.
 */
class PIXCIDXXAdimecOpal1000Parms extends MuiParms implements Cloneable
	{
	PIXCIDXXAdimecOpal1000State [] adjstate = new PIXCIDXXAdimecOpal1000State [16];
	AdimecOpal1000State [] camstate = new AdimecOpal1000State [16];
	KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16];
	PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms [16];
	
	public static PIXCIDXXAdimecOpal1000Parms keeper = new PIXCIDXXAdimecOpal1000Parms ();
	static
		{
		MuiParms.parmsListAndLoad (keeper);
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16
			|| keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXAdimecOpal1000Parms ();
		}
	public Object getParmsSaveee (){return keeper;}
	public void setParmsSaveee (Object parms){keeper = (PIXCIDXXAdimecOpal1000Parms)parms;}
	}
