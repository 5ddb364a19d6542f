/**
 * Per-unit settings for 16 units, indexed by unit ID; adds a white balance array beside the camera
 * and serial arrays.
 */
class PIXCIDXXImperxMDCParms extends MuiParms implements Cloneable {
   PIXCIDXXImperxMDCState adjstate[] = new PIXCIDXXImperxMDCState[16];
   ImperxMDCState camstate[] = new ImperxMDCState[16];
   KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];

   public static PIXCIDXXImperxMDCParms keeper = new PIXCIDXXImperxMDCParms();
   // loaded parms sized for fewer units are discarded
   static { MuiParms.parmsListAndLoad(keeper);
      // Any one of the six arrays being short resets all of them to fresh defaults.
      if (keeper.adjstate.length < 16 ||
          keeper.camstate.length < 16 ||
          keeper.wbparm.length < 16 ||
          keeper.camlinkparm.length < 16 ||
          keeper.rs232parm.length < 16 ||
          keeper.clserparm.length < 16) keeper = new PIXCIDXXImperxMDCParms(); }

   /**
    * Returns the shared keeper rather than this instance.
    */
   public Object getParmsSaveee() { return keeper; }
   /**
    * An object of another type throws ClassCastException here.
    */
   public void setParmsSaveee(Object parms) { keeper = (PIXCIDXXImperxMDCParms) parms; }
}
