/**
 * Keeps one class-wide set of four sixteen-slot settings arrays. It has no RS-232 or COM serial
 * arrays, so the load check tests only these four. The overrides give out the shared instance and
 * replace it.
 */
class PIXCIDXXBaslerAviatorParms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerAviatorState[] adjstate = new PIXCIDXXBaslerAviatorState[16];
   BaslerAviatorState[] camstate = new BaslerAviatorState[16];
   KxclibCamLinkSerialControlParms[] camlinkparm =
         new KxclibCamLinkSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

   static public PIXCIDXXBaslerAviatorParms keeper;

   static{
      keeper = new PIXCIDXXBaslerAviatorParms();
      parmsListAndLoad(keeper);
      // If any of the four lengths is under sixteen, the whole loaded set is discarded for
      // defaults.
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.wbparm.length < 16
         || keeper.camlinkparm.length < 16) {
         keeper = new PIXCIDXXBaslerAviatorParms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // This replaces the class-wide instance that every caller shares.
      keeper = (PIXCIDXXBaslerAviatorParms)newkeeper;
   }
}
