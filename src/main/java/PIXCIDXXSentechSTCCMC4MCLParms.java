/**
 * Keeps settings for up to 16 cameras in four arrays, held in the static keeper that is loaded
 * once when the class initializes and read or replaced through the two accessors.
 */
@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCMC4MCLParms extends MuiParms
  implements    Cloneable
{
  public static PIXCIDXXSentechSTCCMC4MCLParms  keeper ;
  static 
  {
    keeper  =  new PIXCIDXXSentechSTCCMC4MCLParms() ;
    MuiParms.parmsListAndLoad( keeper ) ;
    // If any loaded array has fewer than 16 entries, keeper is rebuilt with defaults, dropping
    // every loaded value.
    if ((keeper.adjstate.length<16) || (keeper.camstate.length<16) ||
        (keeper.camlinkparm.length<16) || (keeper.wbparm.length<16) )
       keeper = new PIXCIDXXSentechSTCCMC4MCLParms() ;
  }

			  public  Object
  getParmsSaveee()
  {
    return  keeper;
  }

  
			  public void
  setParmsSaveee(Object parm)
  {
    keeper  =   (PIXCIDXXSentechSTCCMC4MCLParms) parm ;
  }


  PIXCIDXXSentechSTCCMC4MCLState     [] adjstate = new PIXCIDXXSentechSTCCMC4MCLState[16];
  SentechSTCCMC4MCLState             [] camstate = new SentechSTCCMC4MCLState[16];   
  KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16] ;
  PIXCIDXXWhiteBalanceParms       [] wbparm = new PIXCIDXXWhiteBalanceParms [16] ;

}
