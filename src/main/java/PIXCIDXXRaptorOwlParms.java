/**
 Parameter settings for PIXCI<sup>&reg;</sup> IDXX RAPTOR XCAP and 
 IDXX OWL XCAP adjust dialog.
 Includes camera state and adjuster panel settings.
 */
class PIXCIDXXRaptorOwlParms
  extends	MuiParms
  implements 	Cloneable
{
  /**
   * There is one slot per unit (16), so getUnitID must stay below 16.
   */
  PIXCIDXXRaptorOwlState adjstate[] = new PIXCIDXXRaptorOwlState[16];
  RaptorOwlState	camstate[] = new RaptorOwlState[16];
  KxclibCamLinkSerialControlParms camlinkparm[] = 
  	new KxclibCamLinkSerialControlParms[16];
	

  public static PIXCIDXXRaptorOwlParms keeper =
  	new PIXCIDXXRaptorOwlParms();
  static { 
    parmsListAndLoad(keeper); 
    // Loaded settings whose arrays hold fewer than 16 units are discarded, and a fresh keeper is
    // used instead.
    if (keeper.adjstate.length < 16 ||
    	keeper.camstate.length < 16 ||
    	keeper.camlinkparm.length < 16) { 
      keeper = new PIXCIDXXRaptorOwlParms();
    }
  }


  public Object
  getParmsSaveee()
  { return (keeper); }

  public void
  setParmsSaveee(Object saveee)
  { keeper = (PIXCIDXXRaptorOwlParms) saveee; }
}
