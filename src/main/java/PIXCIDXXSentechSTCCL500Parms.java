// Parameters that are saved between different executions of the CIDXXUI app.  
// These need to have a mechanism for superceding if they have been added to
// (i.e., they can't just 'roll over' when the structure is defined to  support
// 16 cameras but then only 4 are added initially)

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCL500Parms extends MuiParms
  implements    Cloneable
{
  public static PIXCIDXXSentechSTCCL500Parms  keeper ;
  static 
  {
    keeper  =  new PIXCIDXXSentechSTCCL500Parms() ;
    MuiParms.parmsListAndLoad( keeper ) ;
    // If any of the four arrays holds fewer than 16 entries, the whole keeper is rebuilt from
    // defaults and every loaded value is lost.
    if ((keeper.adjstate.length<16) || (keeper.camstate.length<16) ||
        (keeper.camlinkparm.length<16) || (keeper.wbparm.length<16) )
       keeper = new PIXCIDXXSentechSTCCL500Parms() ;
  }

			  public  Object
  getParmsSaveee()
  {
    return keeper;
  }

			  public void
  setParmsSaveee( Object parm )
  {
    // A parm of another type throws ClassCastException; null is stored as is.
    keeper  =   (PIXCIDXXSentechSTCCL500Parms) parm ;
  }

    PIXCIDXXSentechSTCCL500State  [] adjstate = new PIXCIDXXSentechSTCCL500State [16] ;
    SentechSTCCL500State          [] camstate = new SentechSTCCL500State         [16] ;
    KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16] ;
    PIXCIDXXWhiteBalanceParms    []  wbparm = new PIXCIDXXWhiteBalanceParms [16] ;
}
