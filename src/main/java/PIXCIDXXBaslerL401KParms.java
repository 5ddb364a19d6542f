/**
 * Sixteen slots per setting kind, null until filled; the load check covers all five arrays.
 */
class PIXCIDXXBaslerL401KParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL401KState[] adjstate = new PIXCIDXXBaslerL401KState[16];
   BaslerL401KState[] camstate = new BaslerL401KState[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

   /**
    * There is one instance for the whole class; the methods below read and replace it, not the
    * receiver.
    */
   static public PIXCIDXXBaslerL401KParms keeper;

   static{
      keeper = new PIXCIDXXBaslerL401KParms();
      // Loading fills the default instance created on the line above.
      parmsListAndLoad(keeper);
      // Failing any one length test discards everything loaded, not just the short array.
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.rs232parm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerL401KParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // This replaces the instance for every caller; another type throws ClassCastException.
      keeper = (PIXCIDXXBaslerL401KParms)newkeeper;
   }
}
