/**
 * Holds per-unit adjustment, camera, Camera Link serial and white-balance settings for E2V Eliixa
 * in 16-slot arrays on one static keeper; at class load the keeper is loaded, and it is replaced
 * wholesale if any array is shorter than 16.
 */
class PIXCIDXXE2VEliixaParms extends MuiParms implements Cloneable {
 	PIXCIDXXE2VEliixaState  []adjstate = new PIXCIDXXE2VEliixaState[16];
 	E2VEliixaState   []camstate = new E2VEliixaState[16];
	KxclibCamLinkSerialControlParms[] camlinkparm =  new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms []wbparm = new PIXCIDXXWhiteBalanceParms[16];

	public  static PIXCIDXXE2VEliixaParms keeper = new PIXCIDXXE2VEliixaParms();
	static  {
		MuiParms.parmsListAndLoad(keeper);
		
		// discard loaded parameters with too short arrays
		if (keeper.adjstate.length 	< 16	|| 
			keeper.camstate.length	< 16	||
			keeper.wbparm.length	< 16	||
			keeper.camlinkparm.length	< 16	) keeper = new PIXCIDXXE2VEliixaParms();
	}


	public Object getParmsSaveee() {
		return keeper;
	}

	/**
	 * A non-matching object throws ClassCastException and leaves keeper unchanged.
	 */
	public void   setParmsSaveee(Object x) {
		keeper = (PIXCIDXXE2VEliixaParms) x;
	}
}
