/**
 * Keeper of the SI14000 adjust, camera, serial and white balance
 * parms, per unit.
 */
class PIXCIDXXSI14000Parms extends MuiParms implements Cloneable {
	/**
	 * One slot per unit, 16 in all, each null until filled.
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXSI14000State[] adjstate = new PIXCIDXXSI14000State[16];
	SiliconImaging14000State[] camstate = new SiliconImaging14000State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

	static public PIXCIDXXSI14000Parms keeper = new PIXCIDXXSI14000Parms();
	static {
		// If a loaded keeper has any array shorter than 16, the whole keeper is replaced by a new
		// one, dropping all saved values, so callers can index 0 to 15 without checks.
		MuiParms.parmsListAndLoad(keeper);
		if(
			keeper.adjstate.length < 16 ||
			keeper.camstate.length < 16 ||
			keeper.wbparm.length < 16 ||
			keeper.camlinkparm.length < 16 ||
			keeper.rs232parm.length < 16 ||
			keeper.clserparm.length < 16
		) keeper = new PIXCIDXXSI14000Parms();
	}
	/** getParmsSaveee */
	public Object getParmsSaveee() {
		return keeper;
	}
	/** setParmsSaveee */
	public void setParmsSaveee(Object x) {
		keeper = (PIXCIDXXSI14000Parms)x;
	}
}
