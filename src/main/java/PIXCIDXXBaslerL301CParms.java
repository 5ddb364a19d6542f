/**
 * Keeps one class-wide set of six sixteen-slot settings arrays, loaded once at class
 * initialization. If any array comes back shorter than sixteen, all of them are rebuilt from
 * defaults so indexes 0 to 15 stay valid. The overrides give out and replace that shared instance.
 */
class PIXCIDXXBaslerL301CParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL301CState[] adjstate = new PIXCIDXXBaslerL301CState[16];
   BaslerL301CState[] camstate = new BaslerL301CState[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

   static public PIXCIDXXBaslerL301CParms keeper;

   static{
      keeper = new PIXCIDXXBaslerL301CParms();
      parmsListAndLoad(keeper);
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.wbparm.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.rs232parm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerL301CParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // This replaces the static instance for every caller; a wrong type throws
      // ClassCastException.
      keeper = (PIXCIDXXBaslerL301CParms)newkeeper;
   }
}
