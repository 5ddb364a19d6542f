/**
 * Holds saved state for up to 16 units in one static keeper, read by the adjust window on open and
 * written on dispose. The static block loads saved parameters and replaces any loaded keeper whose
 * arrays have fewer than 16 slots.
 */
class PIXCIDXXKodak168IParms extends MuiParms implements Cloneable
{
   PIXCIDXXKodak168IState[] adjstate = new PIXCIDXXKodak168IState[16];
   KodakMegaplusState[] camstate = new KodakMegaplusState[16];
 	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
   public static PIXCIDXXKodak168IParms keeper = new PIXCIDXXKodak168IParms();

   public Object getParmsSaveee() { return keeper; }
   public void setParmsSaveee(Object p) { keeper = (PIXCIDXXKodak168IParms) p; }

   static
   {
      MuiParms.parmsListAndLoad(keeper);
		if ((keeper.adjstate.length < 16) ||
			 (keeper.camstate.length < 16) ||
			 (keeper.rs232parm.length < 16))			// In case of change
      			keeper = new PIXCIDXXKodak168IParms();
   }
}
