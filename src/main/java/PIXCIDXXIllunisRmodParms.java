/**
 * Keeps one static keeper with 16-slot per-unit arrays for adjust state, camera state and
 * KxclibCamLinkSerialControlParms. After loading, a keeper with any shorter array is replaced by
 * fresh null-filled arrays, and both save hooks read or swap the static, not the instance.
 */
class PIXCIDXXIllunisRmodParms extends MuiParms implements Cloneable {
   PIXCIDXXIllunisRmodState adjstate[] = new PIXCIDXXIllunisRmodState[16];
   IllunisRmodState camstate[] = new IllunisRmodState[16];
   KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];

   public static PIXCIDXXIllunisRmodParms keeper = new PIXCIDXXIllunisRmodParms();
   // loaded parms sized for fewer units are discarded
   static { MuiParms.parmsListAndLoad(keeper);
      if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.camlinkparm.length < 16) keeper = new PIXCIDXXIllunisRmodParms(); 
   }

   public Object getParmsSaveee() { return keeper; }
   public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXIllunisRmodParms) parms; }
}
