/**
 * Keeps, in the static keeper, one adjustment state, camera state and serial-parameter entry per
 * unit 0–15. The static block loads saved values and starts empty if any loaded array is shorter
 * than 16.
 */
class PIXCIDXXKodak63IParms extends MuiParms implements Cloneable {
	PIXCIDXXKodak63IState[] adjstate = new PIXCIDXXKodak63IState[16];
	KodakMegaplusState[] camstate = new KodakMegaplusState[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

	public PIXCIDXXKodak63IParms() {
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object o) {
		keeper = (PIXCIDXXKodak63IParms) o;
	}

	public static PIXCIDXXKodak63IParms keeper = new PIXCIDXXKodak63IParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16
				|| keeper.camstate.length < 16
				|| keeper.rs232parm.length < 16)
			keeper = new PIXCIDXXKodak63IParms();
	}

}
