/**
 * Keeper of the SI1920 adjust, camera, serial and white balance
 * parms, per unit.
 */
class PIXCIDXXSI1920Parms extends MuiParms implements Cloneable {
	/**
	 * One slot per unit, 16 in all, each null until filled.
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXSI1920State[] adjstate = new PIXCIDXXSI1920State[16];
	SiliconImaging1920State[] camstate = new SiliconImaging1920State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

	static public PIXCIDXXSI1920Parms keeper = new PIXCIDXXSI1920Parms();
	static {
		// Any loaded array shorter than 16 makes the whole keeper be replaced by a new one, losing
		// all saved values but keeping indexes 0 to 15 valid.
		MuiParms.parmsListAndLoad(keeper);
		if(
			keeper.adjstate.length < 16 ||
			keeper.camstate.length < 16 ||
			keeper.wbparm.length < 16 ||
			keeper.camlinkparm.length < 16 ||
			keeper.rs232parm.length < 16 ||
			keeper.clserparm.length < 16
		) keeper = new PIXCIDXXSI1920Parms();
	}
	/** getParmsSaveee */
	public Object getParmsSaveee() {
		return keeper;
	}
	/** setParmsSaveee */
	public void setParmsSaveee(Object x) {
		keeper = (PIXCIDXXSI1920Parms)x;
	}
}
