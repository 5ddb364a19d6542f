/**
 * Keeps, in the static keeper, adjustment state, camera state, serial and Toucan parameters for
 * units 0–15. After loading saved values, the static block starts fresh if any of the four arrays
 * is shorter than 16.
 */
class PIXCIDXXKodakES40Parms extends MuiParms implements Cloneable {
	PIXCIDXXKodakES40State[] adjstate = new PIXCIDXXKodakES40State[16];
	KodakMegaplusState[] camstate = new KodakMegaplusState[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    PIXCIDXXToucanWBParms[] toucanparms = new PIXCIDXXToucanWBParms[16];

	public PIXCIDXXKodakES40Parms() {}

	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object o) { keeper = (PIXCIDXXKodakES40Parms)o; }

	public static PIXCIDXXKodakES40Parms keeper = new PIXCIDXXKodakES40Parms();
	static {
		MuiParms.parmsListAndLoad(keeper);
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.rs232parm.length < 16
                || keeper.toucanparms.length < 16)
			keeper = new PIXCIDXXKodakES40Parms();
	}

}
