/**
 * Holds per-unit adjustment, camera, Camera Link serial and white-balance settings for E2V Lince5M
 * in 16-slot arrays on one static keeper, which is loaded at class initialization.
 */
class PIXCIDXXE2VLince5MParms extends MuiParms implements Cloneable {
 	PIXCIDXXE2VLince5MState  []adjstate = new PIXCIDXXE2VLince5MState[16];
 	E2VLince5MState   []camstate = new E2VLince5MState[16];
	KxclibCamLinkSerialControlParms []camlinkparm =  new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms []wbparm = new PIXCIDXXWhiteBalanceParms[16];

	public  static PIXCIDXXE2VLince5MParms keeper = new PIXCIDXXE2VLince5MParms();
	static  {
		MuiParms.parmsListAndLoad(keeper);
		
		// discard loaded parameters with too short arrays
		if (keeper.adjstate.length 	< 16	|| 
			keeper.camstate.length	< 16	||
			keeper.camlinkparm.length	< 16	||
			keeper.wbparm.length	< 16	) keeper = new PIXCIDXXE2VLince5MParms();
	}


	public Object getParmsSaveee() {
		return keeper;
	}

	public void   setParmsSaveee(Object x) {
		keeper = (PIXCIDXXE2VLince5MParms) x;
	}
}
