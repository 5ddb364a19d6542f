/******************************************************************************

PIXCIDXXRaptorOspreyParms instances store panel or camera-specific
persistent state.

******************************************************************************/
class PIXCIDXXRaptorOspreyParms extends MuiParms 
  implements Cloneable
{
	/**
	 * Each array has sixteen slots indexed by unit; slots start null until filled.
	 */
	PIXCIDXXRaptorOspreyState[] 
		adjstate = new PIXCIDXXRaptorOspreyState[16];
	RaptorOspreyState[] 
		camstate = new RaptorOspreyState[16];
	KxclibCamLinkSerialControlParms[]
		camlinkparm = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXRaptorOspreyAGCParms[]
		agcparm = new PIXCIDXXRaptorOspreyAGCParms[16];
	PIXCIDXXWhiteBalanceParms[]
		wbparm = new PIXCIDXXWhiteBalanceParms[16];

/////////////////////////////////////////////////////////////////////////////
//
// Preserved field persister
//
/////////////////////////////////////////////////////////////////////////////

public static PIXCIDXXRaptorOspreyParms keeper = null;

static 
{ 
	keeper = new PIXCIDXXRaptorOspreyParms();
	MuiParms.parmsListAndLoad(keeper);
	// Loaded data may hold shorter arrays, and indexing those by unit would fail, so the whole
	// loaded object is dropped for defaults rather than merged.
	if (keeper.adjstate.length < 16
	 || keeper.camstate.length < 16
	 || keeper.wbparm.length < 16
	 || keeper.agcparm.length < 16
	 || keeper.camlinkparm.length < 16)
	{
		// Loaded state holds fewer units than required; start fresh.
		keeper = new PIXCIDXXRaptorOspreyParms();
	}
}



/**
 * Returns the object to be kept as a preserved field.
 */
public Object getParmsSaveee() {return keeper;}

/**
 * Sets the loaded preserved field object to originating parms.
 */
public void setParmsSaveee(Object obj) 
  {keeper = (PIXCIDXXRaptorOspreyParms)obj;}

} /* class PIXCIDXXRaptorOspreyParms */

// end PIXCIDXXRaptorOspreyParms.java
