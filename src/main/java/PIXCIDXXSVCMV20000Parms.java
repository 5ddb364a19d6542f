/**
 * Keeps saved settings for up to 16 units in five parallel arrays, with serial settings held as
 * KxclibCamLinkSerialControlParms. One shared instance, keeper, is what every instance reports
 * through getParmsSaveee.
 */
class PIXCIDXXSVCMV20000Parms extends MuiParms implements Cloneable {

	PIXCIDXXSVCMV20000State[] adjstate = new PIXCIDXXSVCMV20000State[16];	/* adjust */
	SiliconVideoCMV20000State[] camstate = new SiliconVideoCMV20000State[16];	/* camera state */
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16]; /* white balance parameters */
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16]; /* serial parameters */
	PIXCIDXXSVCMV20000AGCParms[] agcparm = new PIXCIDXXSVCMV20000AGCParms[16];

	// ===========================================================================
	//  saved parameters
	public static PIXCIDXXSVCMV20000Parms keeper = new PIXCIDXXSVCMV20000Parms();
	
	// load memorized state
	static {
		// Static code runs in textual order, so keeper is already built when it is passed here.
		parmsListAndLoad(keeper);
		// start over if anything is too small
		if ((keeper.adjstate.length < 16) ||
				(keeper.camstate.length < 16) ||
				(keeper.wbparm.length < 16) ||
				(keeper.camlinkparm.length < 16) ||
				(keeper.agcparm.length < 16)) {
			keeper = new PIXCIDXXSVCMV20000Parms();
		}
	}
	
	// =========================================================================
	
	@Override
	public Object getParmsSaveee() { return keeper; }
	/**
	 * The cast throws ClassCastException for any other type.
	 */
	@Override
	public void setParmsSaveee(Object obj) { keeper = (PIXCIDXXSVCMV20000Parms)obj; }
		
} // class PIXCIDXXSVCMV20000Parms
