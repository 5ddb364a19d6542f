/**
 * Lays out the PIXCIECB2 bracket on the EcapExpressCardBracket base with layout off, so each
 * setLocation call fixes a child's position. The two EcapSDR connectors sit at x=mmrnd(6) and
 * x=mmrnd(30) with y=mmrnd(12). The four EcapSMB connectors sit at y=mmrnd(6), paired at x=11 and
 * 18 and at x=31 and 38, so each pair is 7 apart. inset is 0 and shifts nothing.
 */
class PIXCIECB2Bracket extends EcapExpressCardBracket {
   static final int inset = 0; // Inset from border.

   protected EcapSDR ecap_sdra = new EcapSDR(null, 3.0 /* radius */, 26);
   protected EcapSDR ecap_sdrb = new EcapSDR(null, 3.0 /* radius */, 26);
   protected EcapSMB ecap_smba = new EcapSMB(null, 4.0);
   protected EcapSMB ecap_smbb = new EcapSMB(null, 4.0);
   protected EcapSMB ecap_smbc = new EcapSMB(null, 4.0);
   protected EcapSMB ecap_smbd = new EcapSMB(null, 4.0);

   public PIXCIECB2Bracket() {
      super(null, 4.0 /* width */, 0 /* hole_inset_mm */);

      swingSetLayout(null);

      // Add connectors to panel.
      swingAdd(ecap_sdra);
      swingAdd(ecap_sdrb);
      swingAdd(ecap_smba);
      swingAdd(ecap_smbb);
      swingAdd(ecap_smbc);
      swingAdd(ecap_smbd);

      // Set connector locations.
      ecap_sdra.setLocation(inset + mmrnd(6), inset + mmrnd(12));
      ecap_sdrb.setLocation(inset + mmrnd(30), inset + mmrnd(12));
      ecap_smba.setLocation(inset + mmrnd(11), inset + mmrnd(6));
      ecap_smbb.setLocation(inset + mmrnd(18), inset + mmrnd(6));
      ecap_smbc.setLocation(inset + mmrnd(31), inset + mmrnd(6));
      ecap_smbd.setLocation(inset + mmrnd(38), inset + mmrnd(6));
   }
}
