/**
 * Holds one class-wide set of settings arrays, one array per kind, each with sixteen slots that
 * stay null until filled. The static block loads the set once, when the class initializes, and
 * keeps it only if every array still has sixteen slots. The two overrides hand that shared
 * instance out and swap it.
 */
class PIXCIDXXBaslerA400kParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerA400kState[] adjstate = new PIXCIDXXBaslerA400kState[16];
   BaslerA400kState[] camstate = new BaslerA400kState[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

   static public PIXCIDXXBaslerA400kParms keeper;

   static{
      // The default instance must exist before loading, because parmsListAndLoad works on the
      // object it is given.
      keeper = new PIXCIDXXBaslerA400kParms();
      parmsListAndLoad(keeper);
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.wbparm.length < 16
         || keeper.camlinkparm.length < 16
         || keeper.rs232parm.length < 16
         || keeper.clserparm.length < 16) {
         keeper = new PIXCIDXXBaslerA400kParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // This replaces the instance for every user of the class; an argument of any other type
      // throws ClassCastException.
      keeper = (PIXCIDXXBaslerA400kParms)newkeeper;
   }
}
