//============================================================================
// PIXCIpixeLYNXBracket - pixeLYNX bracket.
//============================================================================

class PIXCIpixeLYNXBracket extends EcapPCBracket {

   protected EcapDB3N ecap_db44 = new EcapDB3N(null, 44);

   /**
    * With inset at zero, the connector's position comes from the mmrnd offsets alone.
    */
   static final int inset = 0;
   
   public PIXCIpixeLYNXBracket()
   {
      super(null, 2.0, 0);

      // The null layout lets the setLocation call below fix the connector's position directly.
      swingSetLayout(null);

      swingAdd(ecap_db44);

      ecap_db44.setLocation(
         inset + mmrnd(6),
         inset + mmrnd(20));
   }

}
