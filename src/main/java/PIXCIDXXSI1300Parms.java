/**
 * Keeper of the SI1300 adjust, camera, serial, white balance
 * and AGC parms, per unit.
 */
class PIXCIDXXSI1300Parms extends MuiParms implements Cloneable {
	/**
	 * Each array has one slot per unit, 16 in all, and each slot stays null until filled.
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXSI1300State[] adjstate = new PIXCIDXXSI1300State[16];
	SiliconImaging1300State[] camstate = new SiliconImaging1300State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
	PIXCIDXXSI1300AGCParms[] agcparm = new PIXCIDXXSI1300AGCParms[16];

	static public PIXCIDXXSI1300Parms keeper = new PIXCIDXXSI1300Parms();
	static {
		// If any loaded array is shorter than 16, the whole keeper is replaced by a fresh one.
		// That keeps indexes 0 to 15 valid, but it drops every loaded value, not only the short
		// array.
		MuiParms.parmsListAndLoad(keeper);
		if(
			keeper.adjstate.length < 16 ||
			keeper.camstate.length < 16 ||
			keeper.agcparm.length < 16 ||
			keeper.wbparm.length < 16 ||
			keeper.camlinkparm.length < 16 ||
			keeper.rs232parm.length < 16 ||
			keeper.clserparm.length < 16
		) keeper = new PIXCIDXXSI1300Parms();
	}
	/** getParmsSaveee */
	public Object getParmsSaveee() {
		return keeper;
	}
	/** setParmsSaveee */
	public void setParmsSaveee(Object x) {
		keeper = (PIXCIDXXSI1300Parms)x;
	}
}
