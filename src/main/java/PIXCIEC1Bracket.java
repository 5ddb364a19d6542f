/**
 * Lays out the PIXCIEC1 bracket on the EcapExpressCardBracket base with layout turned off, so each
 * setLocation call fixes a child's position. The two EcapSDR connectors sit at y=mmrnd(12) and the
 * two EcapSMB connectors at y=mmrnd(6), and each pair is 24 apart in x. inset is 0, so adding it
 * shifts nothing.
 */
class PIXCIEC1Bracket extends EcapExpressCardBracket {
   static final int inset = 0; // Inset from border.

   protected EcapSDR ecap_sdra = new EcapSDR(null, 3.0 /* radius */, 26);
   protected EcapSDR ecap_sdrb = new EcapSDR(null, 3.0 /* radius */, 26);
   protected EcapSMB ecap_smba = new EcapSMB(null, 4.0);
   protected EcapSMB ecap_smbb = new EcapSMB(null, 4.0);

   public PIXCIEC1Bracket() {
      super(null, 4.0 /* width */, 0 /* hole_inset_mm */);

      swingSetLayout(null);

      // Add connectors to panel.
      swingAdd(ecap_sdra);
      swingAdd(ecap_sdrb);
      swingAdd(ecap_smba);
      swingAdd(ecap_smbb);

      // Set connector locations.
      ecap_sdra.setLocation(inset + mmrnd(6), inset + mmrnd(12));
      ecap_sdrb.setLocation(inset + mmrnd(30), inset + mmrnd(12));
      ecap_smba.setLocation(inset + mmrnd(13), inset + mmrnd(6));
      ecap_smbb.setLocation(inset + mmrnd(37), inset + mmrnd(6));
   }
}
