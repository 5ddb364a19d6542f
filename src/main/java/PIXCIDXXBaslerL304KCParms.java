/**
 * Sixteen slots per setting kind, null until filled; the load check covers all five arrays.
 */
class PIXCIDXXBaslerL304KCParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL304KCState[] adjstate = new PIXCIDXXBaslerL304KCState[16];
   BaslerL304KCState[] camstate = new BaslerL304KCState[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

   /**
    * The getter and setter below act on this shared static instance, not on the object they are
    * called through.
    */
   static public PIXCIDXXBaslerL304KCParms keeper;

   static{
      keeper = new PIXCIDXXBaslerL304KCParms();
      // Loading works on the default instance built just above, which must already exist.
      parmsListAndLoad(keeper);
      // Failing any one length test discards the loaded values for all five kinds, not only the
      // short array.
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.rs232parm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerL304KCParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // This swaps the instance for every user of the class; null is stored, and another type
      // throws ClassCastException.
      keeper = (PIXCIDXXBaslerL304KCParms)newkeeper;
   }
}
