/**
 * Keeps one static keeper with 16-slot per-unit arrays for adjust state, camera state and three
 * serial parms types; both save hooks read or swap that static, whichever instance they are called
 * on.
 */
class PIXCIDXXIllunisXMVParms extends MuiParms implements Cloneable {
   PIXCIDXXIllunisXMVState adjstate[] = new PIXCIDXXIllunisXMVState[16];
   IllunisXMVState camstate[] = new IllunisXMVState[16];
   KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

   /**
    * Initialized before the static block runs, so parmsListAndLoad always receives a non-null
    * keeper.
    */
   public static PIXCIDXXIllunisXMVParms keeper = new PIXCIDXXIllunisXMVParms();
   // loaded parms sized for fewer units are discarded
   static { MuiParms.parmsListAndLoad(keeper);
      // One short array replaces all five arrays with fresh defaults.
      if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.camlinkparm.length < 16 || keeper.rs232parm.length < 16 || keeper.clserparm.length < 16) keeper = new PIXCIDXXIllunisXMVParms(); 
   }

   public Object getParmsSaveee() { return keeper; }
   public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXIllunisXMVParms) parms; }
}
