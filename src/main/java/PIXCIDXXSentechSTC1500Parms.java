// Parameters that are saved between different executions of the CIDXXUI app.  
// These need to have a mechanism for superceding if they have been added to
// (i.e., they can't just 'roll over' when the structure is defined to  support
// 16 cameras but then only 4 are added initially)

@SuppressWarnings("serial")
class PIXCIDXXSentechSTC1500Parms extends MuiParms
  implements    Cloneable
{
  public static   PIXCIDXXSentechSTC1500Parms  keeper ;
  static 
  {
    keeper  =  new PIXCIDXXSentechSTC1500Parms() ;
    MuiParms.parmsListAndLoad( keeper ) ;
    // A keeper whose arrays hold fewer than 16 slots is replaced whole by defaults, so every
    // loaded value is dropped rather than merged.
    if ((keeper.adjstate.length<16) || (keeper.camstate.length<16) )
       keeper = new PIXCIDXXSentechSTC1500Parms() ;
  }

			  public  Object
  getParmsSaveee()
  {
    return keeper;
  }

			  public void
  setParmsSaveee( Object parm )
  {
    keeper  =   (PIXCIDXXSentechSTC1500Parms) parm ;
  }


   /**
    * Slots start null, one per camera index.
    */
   PIXCIDXXSentechSTC1500State  []  adjstate = new PIXCIDXXSentechSTC1500State[16];
   SentechSTC1500Settings  []  camstate = new SentechSTC1500Settings[16];
}
