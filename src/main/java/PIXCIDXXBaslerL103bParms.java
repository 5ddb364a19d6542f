/**
 * Keeps one class-wide set of five sixteen-slot settings arrays, loaded once during class
 * initialization. The set is rebuilt from defaults if any array is shorter than sixteen. Here,
 * camlinkparm uses the COM-variant element type.
 */
class PIXCIDXXBaslerL103bParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL103bState[] adjstate = new PIXCIDXXBaslerL103bState[16];
   BaslerL103bState[] camstate = new BaslerL103bState[16];
   RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
   KxclibCamLinkCOMSerialControlParms[] camlinkparm =
         new KxclibCamLinkCOMSerialControlParms[16];
   CamLinkCOMSerialControlParms[] clserparm =
         new CamLinkCOMSerialControlParms[16];

   static public PIXCIDXXBaslerL103bParms keeper;

   static{
      keeper = new PIXCIDXXBaslerL103bParms();
      parmsListAndLoad(keeper);
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.rs232parm.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerL103bParms();
      }
   }

   public Object getParmsSaveee() {
      return keeper;
   }

   public void setParmsSaveee(Object newkeeper) {
      // This replaces the class-wide instance; a wrong type throws ClassCastException.
      keeper = (PIXCIDXXBaslerL103bParms)newkeeper;
   }
}
