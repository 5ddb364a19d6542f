/**
 * Keeps one class-wide set of three sixteen-slot settings arrays, loaded once at class
 * initialization. The set is replaced by defaults if any array is shorter than sixteen. The
 * overrides read and swap the shared instance.
 */
class PIXCIDXXBaslerL1x0Parms extends MuiParms implements Cloneable{
   PIXCIDXXBaslerL1x0State[] adjstate = new PIXCIDXXBaslerL1x0State[16];
   BaslerL1x0State[] camstate = new BaslerL1x0State[16];
   RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

   static public PIXCIDXXBaslerL1x0Parms keeper;

   static{
      keeper = new PIXCIDXXBaslerL1x0Parms();
      parmsListAndLoad(keeper);
      if( keeper.adjstate.length < 16
         || keeper.camstate.length < 16
         || keeper.rs232parm.length < 16) {
         keeper = new PIXCIDXXBaslerL1x0Parms();
      }
   }

   @Override
   public Object getParmsSaveee() {
      return keeper;
   }

   @Override
   public void setParmsSaveee(Object newkeeper) {
      // Swapping the instance affects every caller, because keeper is static.
      keeper = (PIXCIDXXBaslerL1x0Parms)newkeeper;
   }
}
