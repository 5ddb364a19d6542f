/**
 * Keeps saved adjust and camera states for up to 16 units, indexed by unit id, in a static keeper
 * that the parms load and save calls read or replace.
 */
class PIXCIDXXKodak14Parms extends MuiParms implements Cloneable {
	PIXCIDXXKodak14State[] adjstate = new PIXCIDXXKodak14State[16];
	KodakMegaplus14Settings[] camstate = new KodakMegaplus14Settings[16];
	public static PIXCIDXXKodak14Parms keeper = new PIXCIDXXKodak14Parms();
	static {
		MuiParms.parmsListAndLoad(keeper);
		// A loaded keeper whose arrays are too short is discarded in favour of defaults.
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16)
			keeper = new PIXCIDXXKodak14Parms();
	}
	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object input) {
		keeper = (PIXCIDXXKodak14Parms) input;
	}
}
