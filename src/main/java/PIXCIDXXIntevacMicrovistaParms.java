/**
 * Keeps one static keeper with 16-slot per-unit arrays of adjust state, camera state and
 * KxclibCamLinkSerialControlParms. A loaded keeper with any array shorter than 16 is replaced by
 * fresh null-filled arrays.
 */
class PIXCIDXXIntevacMicrovistaParms extends MuiParms implements Cloneable {
   PIXCIDXXIntevacMicrovistaState adjstate[] = new PIXCIDXXIntevacMicrovistaState[16];
   IntevacMicrovistaState camstate[] = new IntevacMicrovistaState[16];
   KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];

   public static PIXCIDXXIntevacMicrovistaParms keeper = new PIXCIDXXIntevacMicrovistaParms();
   // loaded parms sized for fewer units are discarded
   static { MuiParms.parmsListAndLoad(keeper);
      if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.camlinkparm.length < 16) keeper = new PIXCIDXXIntevacMicrovistaParms(); 
   }

   public Object getParmsSaveee() { return keeper; }
   /**
    * The cast rejects any other parms type with ClassCastException.
    */
   public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXIntevacMicrovistaParms) parms; }
}
