/**
 * Keeps per-unit saved DVC1300 settings in 16-slot arrays behind a static keeper: adjust states,
 * camera and view states, serial and Camera Link control, white balance and AGC parameters. Class
 * init hands keeper to parmsListAndLoad, then replaces it with a fresh instance if any of its
 * arrays has fewer than 16 slots, so every array ends with at least 16 slots.
 */
class PIXCIDXXDVC1300Parms extends MuiParms implements Cloneable {
	PIXCIDXXDVC1300State adjstate[] =
		new PIXCIDXXDVC1300State[16];
	DVC1300State camstate[] =
		new DVC1300State[16];
	DVCcViewState camcvstate[] =
		new DVCcViewState[16];
	RS232SerialControlParms rs232parm[] =
		new RS232SerialControlParms[16];

	KxclibCamLinkSerialControlParms camlinkparm[] =
		new KxclibCamLinkSerialControlParms[16];

	PIXCIDXXWhiteBalanceParms wbparm[] =
		new PIXCIDXXWhiteBalanceParms[16];
	PIXCIDXXDVCAGCParms agcparm[] =
		new PIXCIDXXDVCAGCParms[16];

	public static PIXCIDXXDVC1300Parms keeper = new PIXCIDXXDVC1300Parms();

	static {
		MuiParms.parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16 ||
				keeper.camstate.length < 16 ||
				keeper.camcvstate.length < 16 ||
				keeper.rs232parm.length < 16 ||
				keeper.agcparm.length < 16 ||
				keeper.wbparm.length < 16 ||
				keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXDVC1300Parms();
	}

	public Object getParmsSaveee() {
		return (Object) keeper;
	}

	public void setParmsSaveee(Object o) {
		keeper = (PIXCIDXXDVC1300Parms) o;
	}
}
