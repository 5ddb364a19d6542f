/**
 * Keeps per-unit saved Ctec1300 states in a 16-slot array behind a static keeper; if the array
 * loaded at class init is shorter, a fresh instance replaces it.
 */
class PIXCIDXXCtec1300Parms extends MuiParms implements Cloneable {
	PIXCIDXXCtec1300State adjstate[] =
		new PIXCIDXXCtec1300State[16];

	public static PIXCIDXXCtec1300Parms keeper = new PIXCIDXXCtec1300Parms();
	static {
		MuiParms.parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16)
			keeper = new PIXCIDXXCtec1300Parms();
	}

	public Object getParmsSaveee() {
		return (Object) keeper;
	}
	public void setParmsSaveee(Object o) {
		keeper = (PIXCIDXXCtec1300Parms) o;
	}
}
