/**
 * Keeps one class-wide set of sixteen-slot settings arrays and a guistyle code chosen at
 * construction. The static block builds a default instance and loads it. If any of the six arrays
 * comes back shorter than sixteen, it rebuilds from defaults. The overrides read and replace that
 * shared instance.
 */
class PIXCIDXXBaslerA504kParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerA504kState[] adjstate = new PIXCIDXXBaslerA504kState[16];
   BaslerA504State[] camstate = new BaslerA504State[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
   /**
    * The field holds a character code. 'a' is set first, and the constructor body may then change
    * it to 's'.
    */
   int guistyle = 'a';

   static public PIXCIDXXBaslerA504kParms keeper;

   static{
      keeper = new PIXCIDXXBaslerA504kParms();
      parmsListAndLoad(keeper);
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.wbparm.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.rs232parm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerA504kParms();
      }
   }

   public PIXCIDXXBaslerA504kParms(){
      // This check runs on every construction, including the fallback instance in the static
      // block. A loaded value can later overwrite what it sets.
      if( XXAP.isWatchGuardStyle()){
         guistyle = 's';
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // This swaps the single static instance, not this object; a null argument is stored as is.
      keeper = (PIXCIDXXBaslerA504kParms)newkeeper;
   }
}
