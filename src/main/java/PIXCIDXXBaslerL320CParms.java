/**
 * Keeps one class-wide set of six sixteen-slot settings arrays, loaded once when the class
 * initializes and rebuilt from defaults if any array is too short. getParmsSaveee hands out this
 * shared instance and setParmsSaveee replaces it, so every caller sees the same object.
 */
class PIXCIDXXBaslerL320CParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL320CState[] adjstate = new PIXCIDXXBaslerL320CState[16];
   BaslerL320CState[] camstate = new BaslerL320CState[16];
   RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

   static public PIXCIDXXBaslerL320CParms keeper;

   static{
      keeper = new PIXCIDXXBaslerL320CParms();
      parmsListAndLoad(keeper);
      // If any of the six loaded arrays holds fewer than 16 entries, the whole loaded set is
      // dropped for defaults, so indexes 0 to 15 stay valid.
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.rs232parm.length < 16
         || keeper.wbparm.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerL320CParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // A wrong type throws ClassCastException; null passes the cast and is stored.
      keeper = (PIXCIDXXBaslerL320CParms)newkeeper;
   }
}
