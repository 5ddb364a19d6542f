/**
 * Has no wbparm array, so the load check below covers only the five arrays it has.
 */
class PIXCIDXXBaslerL100kParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL100kState[] adjstate = new PIXCIDXXBaslerL100kState[16];
   BaslerL100kState[] camstate = new BaslerL100kState[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

   /**
    * The getter and setter below read and replace this single static instance, not the object they
    * are called on.
    */
   static public PIXCIDXXBaslerL100kParms keeper;

   static{
      keeper = new PIXCIDXXBaslerL100kParms();
      parmsListAndLoad(keeper);
      // Failing any one test throws away everything that was loaded, so indexes 0 to 15 stay in
      // range afterwards.
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.rs232parm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerL100kParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // The cast throws ClassCastException for a different type; null passes the cast and is
      // stored.
      keeper = (PIXCIDXXBaslerL100kParms)newkeeper;
   }
}
