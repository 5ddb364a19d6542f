// Parameters that are saved between different executions of the CIDXXUI app.  
// These need to have a mechanism for superceding if they have been added to
// (i.e., they can't just 'roll over' when the structure is defined to  support
// 16 cameras but then only 4 are added initially)

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCL33Parms extends MuiParms
  implements    Cloneable
{
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
  public static PIXCIDXXSentechSTCCL33Parms  keeper ;
  static 
  {
    keeper  =  new PIXCIDXXSentechSTCCL33Parms() ;
    MuiParms.parmsListAndLoad( keeper ) ;
    // A short array in any of the five fields makes the whole keeper revert to defaults, dropping
    // every loaded value rather than padding it to 16.
    if ((keeper.adjstate.length<16) || (keeper.camstate.length<16) ||
        (keeper.camlinkparm.length<16) || (keeper.wbparm.length<16) ||
        (keeper.clserparm.length<16) )
       keeper = new PIXCIDXXSentechSTCCL33Parms() ;
  }

			  public  Object
  getParmsSaveee()
  {
    return  keeper;
  }

			  public void
  setParmsSaveee( Object parm )
  {
    keeper  =   (PIXCIDXXSentechSTCCL33Parms) parm ;
  }

    /**
     * Sixteen null slots each, one per camera; the static check expects this length.
     */
    PIXCIDXXSentechSTCCL33State   []  adjstate = new PIXCIDXXSentechSTCCL33State[16] ;
    SentechSTCCL33State          []  camstate = new SentechSTCCL33State         [16];
    KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16] ;
    PIXCIDXXWhiteBalanceParms    []  wbparm = new PIXCIDXXWhiteBalanceParms [16] ;
}
