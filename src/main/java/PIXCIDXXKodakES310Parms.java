/**
 * Keeps, in the static keeper, adjustment state, camera state and serial parameters for units
 * 0–15. After loading saved values, the static block starts fresh if any array is shorter than 16.
 */
class PIXCIDXXKodakES310Parms extends MuiParms implements Cloneable {
	PIXCIDXXKodakES310State[] adjstate = new PIXCIDXXKodakES310State[16];
	KodakMegaplusState[] camstate = new KodakMegaplusState[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

	public PIXCIDXXKodakES310Parms() {}

	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object o) { keeper = (PIXCIDXXKodakES310Parms)o; }

	public static PIXCIDXXKodakES310Parms keeper = new PIXCIDXXKodakES310Parms();
	static {
		MuiParms.parmsListAndLoad(keeper);
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.rs232parm.length < 16)
			keeper = new PIXCIDXXKodakES310Parms();
	}

}
