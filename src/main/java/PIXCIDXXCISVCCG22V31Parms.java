/**
 * Shared, persisted keeper for the CG22V31 adjuster, with sixteen slots each of adjuster state,
 * camera state and CamLink serial parameters; the static initializer starts over empty whenever a
 * loaded array is shorter than 16.
 */
class PIXCIDXXCISVCCG22V31Parms extends MuiParms implements Cloneable {
	// state
	PIXCIDXXCISVCCG22V31State[] adjstate = new PIXCIDXXCISVCCG22V31State[16];
	CISVCCG22V31State[] camstate = new CISVCCG22V31State[16];
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];

	public static PIXCIDXXCISVCCG22V31Parms keeper;

	static {
		keeper = new PIXCIDXXCISVCCG22V31Parms();
		MuiParms.parmsListAndLoad(keeper);
		// if version changed pick up parms lost
		if (keeper.adjstate.length < 16
				||keeper.camstate.length < 16
				||keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXCISVCCG22V31Parms();
	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object parms) {
		keeper = (PIXCIDXXCISVCCG22V31Parms) parms;
	}
}
