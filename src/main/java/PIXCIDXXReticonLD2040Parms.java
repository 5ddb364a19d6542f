/**
 * Per unit index 0 to 15, keeps the adjustment state, camera state and serial parameters that
 * LD2040 adjust panels read on open and store on dispose. Loaded saved data with any array shorter
 * than 16 is discarded for a fresh instance, so indexes 0 to 15 stay valid.
 */
class PIXCIDXXReticonLD2040Parms extends MuiParms implements Cloneable {
   PIXCIDXXReticonLD2040State[] adjstate = new PIXCIDXXReticonLD2040State[16];
   ReticonLD2040State[] camstate = new ReticonLD2040State[16];
   RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

   public static PIXCIDXXReticonLD2040Parms keeper = new PIXCIDXXReticonLD2040Parms();

   static {
      MuiParms.parmsListAndLoad(keeper);
	
      if (keeper.adjstate.length < 16 ||
          keeper.camstate.length < 16 ||
          keeper.rs232parm.length < 16) {
         keeper = new PIXCIDXXReticonLD2040Parms();
      }
   }

   /** Load and save the complete application state.
    */
   public Object getParmsSaveee() {
      return keeper;
   }

   public void setParmsSaveee(Object arg) {
      keeper = (PIXCIDXXReticonLD2040Parms)arg;
   }
}
