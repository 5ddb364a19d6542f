/**
 * An object of this class contains preferences
 */

class PIXCIDXXDalsaCAD1Parms extends MuiParms implements Cloneable {
   /**
    * One saved state per unit, indexed by unit id; slots start null until a panel is disposed.
    */
   PIXCIDXXDalsaCAD1State adjstate[];

   public static PIXCIDXXDalsaCAD1Parms keeper;

   static {
      keeper = new PIXCIDXXDalsaCAD1Parms();
      // Loads saved preferences into keeper; if the loaded array holds fewer than 16 slots, a new
      // empty instance replaces it and the loaded states are dropped.
      MuiParms.parmsListAndLoad(keeper);
         if (keeper.adjstate.length < 16) keeper = new PIXCIDXXDalsaCAD1Parms();
   }

   PIXCIDXXDalsaCAD1Parms()                             { adjstate = new PIXCIDXXDalsaCAD1State[16]; }
   @Override
   public Object getParmsSaveee()                       { return keeper; }
   @Override
   public void setParmsSaveee(Object parmsctl)          { keeper = (PIXCIDXXDalsaCAD1Parms) parmsctl; }

}
