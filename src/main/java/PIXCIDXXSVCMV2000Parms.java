/**
 * Keeps saved settings for up to 16 units in five parallel arrays, including per-unit AGC and
 * white balance settings. One shared instance, keeper, is what every instance reports through
 * getParmsSaveee.
 */
class PIXCIDXXSVCMV2000Parms extends MuiParms implements Cloneable {
	
	PIXCIDXXSVCMV2000State[] adjstate = new PIXCIDXXSVCMV2000State[16];	/* adjust */
	SiliconVideoCMV2000State[] camstate = new SiliconVideoCMV2000State[16];	/* camera state */
	SerialControlParms[] i2cparm = new SerialControlParms[16]; /* serial parameters */
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16]; /* white balance parameters */
	PIXCIDXXSVCMV2000AGCParms[] agcparm = new PIXCIDXXSVCMV2000AGCParms[16];
	
	// ===========================================================================
	//  saved parameters
	public static PIXCIDXXSVCMV2000Parms keeper = new PIXCIDXXSVCMV2000Parms();
	
	// load memorized state
	static {
		parmsListAndLoad(keeper);
		// start over if anything is too small
		if ((keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.i2cparm.length < 16) ||
				(keeper.wbparm.length < 16) ||
				(keeper.agcparm.length < 16)) {
			// A fresh instance has all five arrays at length 16 with null slots, so indexes 0 to
			// 15 stay in range; anything loaded is dropped.
			keeper = new PIXCIDXXSVCMV2000Parms();
		}
	}
  
	// =========================================================================

	@Override
	public Object getParmsSaveee() { return keeper; }
	@Override
	public void setParmsSaveee(Object obj) { keeper = (PIXCIDXXSVCMV2000Parms)obj; }
		
} // class PIXCIDXXSVCMV2000Parms
