/**
 * Holds the shared, persisted per-unit keeper for the CF32S29 adjuster: sixteen slots each of
 * adjuster state, camera state, CamLink serial parameters and white-balance parameters. The static
 * initializer loads it through MuiParms.parmsListAndLoad and starts over empty if any loaded array
 * has fewer than 16 slots.
 */
class PIXCIDXXCISVCCF32S29Parms extends MuiParms implements Cloneable {
	// state
	PIXCIDXXCISVCCF32S29State[] adjstate = new PIXCIDXXCISVCCF32S29State[16];
	CISVCCF32S29State[] camstate = new CISVCCF32S29State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];

	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

	public static PIXCIDXXCISVCCF32S29Parms keeper;

	static {
		keeper = new PIXCIDXXCISVCCF32S29Parms();
		MuiParms.parmsListAndLoad(keeper);
		// if version changed pick up parms lost
		if (keeper.adjstate.length < 16
				||keeper.camstate.length < 16
				||keeper.wbparm.length < 16
				||keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXCISVCCF32S29Parms();
	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object parms) {
		keeper = (PIXCIDXXCISVCCF32S29Parms) parms;
	}
}
