/**
 * Keeps one static keeper with 16-slot per-unit arrays of adjust state, camera state and RS232
 * parms. The IndigoAlpha adjust panels index these arrays by unit ID, fill them on construction
 * and write them back on dispose.
 */
class PIXCIDXXIndigoAlphaParms extends MuiParms implements Cloneable {
   PIXCIDXXIndigoAlphaState adjstate[] = new PIXCIDXXIndigoAlphaState[16];
   IndigoAlphaState camstate[] = new IndigoAlphaState[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];

   public static PIXCIDXXIndigoAlphaParms keeper = new PIXCIDXXIndigoAlphaParms();
   // loaded parms sized for fewer units are discarded
   static { MuiParms.parmsListAndLoad(keeper);
      if (keeper.adjstate.length < 16 ||
          keeper.camstate.length < 16 ||
          keeper.rs232parm.length < 16) keeper = new PIXCIDXXIndigoAlphaParms(); }

   public Object getParmsSaveee() { return keeper; }
   public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXIndigoAlphaParms) parms; }
}
