// Parameters that are saved between different executions of the CIDXXUI app.  
// These need to have a mechanism for superceding if they have been added to
// (i.e., they can't just 'roll over' when the structure is defined to  support
// 16 cameras but then only 4 are added initially)

@SuppressWarnings("serial")
class PIXCIDXXSentechSTCCL232Parms extends MuiParms
  implements    Cloneable
{
  public static PIXCIDXXSentechSTCCL232Parms  keeper ;
  static 
  {
    keeper  =  new PIXCIDXXSentechSTCCL232Parms() ;
    MuiParms.parmsListAndLoad( keeper ) ;
    // If any of the four arrays is shorter than 16, the whole keeper reverts to defaults, so all
    // loaded values are dropped, not merged.
    if ((keeper.adjstate.length<16) || (keeper.camstate.length<16) ||
        (keeper.camlinkparm.length<16) || (keeper.wbparm.length<16) )
       keeper = new PIXCIDXXSentechSTCCL232Parms() ;
  }

			  public  Object
  getParmsSaveee()
  {
    return  keeper;
  }

			  public void
  setParmsSaveee( Object parm )
  {
    // A parm of another type throws ClassCastException; null is stored as is.
    keeper  =   (PIXCIDXXSentechSTCCL232Parms) parm ;
  }

    PIXCIDXXSentechSTCCL232State []  adjstate = new PIXCIDXXSentechSTCCL232State[16];
    SentechSTCCL33State          []  camstate = new SentechSTCCL33State         [16];
    KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16] ;
    PIXCIDXXWhiteBalanceParms    []  wbparm = new PIXCIDXXWhiteBalanceParms [16] ;

}
