/**
 * Holds saved per-unit state for the Redlake ES-11000 in seven arrays of 16 slots each, covering
 * adjustment, camera, serial link, white balance and AGC parameters. The static keeper is loaded
 * from saved parameters when the class initialises, and is read and replaced through the Parmsave
 * accessors.
 */
class PIXCIDXXRedlakeES11000Parms extends MuiParms implements Cloneable {
   PIXCIDXXRedlakeES11000State adjstate[] = new PIXCIDXXRedlakeES11000State [16];
   RedlakeES11000State camstate[] = new RedlakeES11000State [16];
   KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms [16];	   
   RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
   CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
   PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];
   PIXCIDXXRedlakeES11000AGCParms agcparm[] = new PIXCIDXXRedlakeES11000AGCParms [16];
   public static PIXCIDXXRedlakeES11000Parms keeper = new PIXCIDXXRedlakeES11000Parms();
   static {
      MuiParms.parmsListAndLoad (keeper);
      // Saved arrays shorter than 16 are discarded in favour of fresh defaults, so slots 0 to 15
      // stay addressable.
      if (keeper.adjstate.length < 16 ||
          keeper.camstate.length < 16 ||
          keeper.agcparm.length < 16 ||
          keeper.wbparm.length < 16 ||
          keeper.camlinkparm.length < 16 ||
          keeper.rs232parm.length < 16 ||
          keeper.clserparm.length < 16)
      {
         keeper = new PIXCIDXXRedlakeES11000Parms();
      }
   }

   public Object getParmsSaveee () {
      return (Object)keeper;
   }
   public void setParmsSaveee (Object parms) {
      keeper = (PIXCIDXXRedlakeES11000Parms)parms;
   }
}
