/**
 * Keeps, in the static keeper, per-unit entries for units 0–15: adjustment state, camera state,
 * serial, Toucan and white-balance parameters. The static block loads saved values and starts
 * fresh when any of the five loaded arrays is shorter than 16.
 */
class PIXCIDXXKodakES10Parms extends MuiParms implements Cloneable {
	PIXCIDXXKodakES10State[] adjstate = new PIXCIDXXKodakES10State[16];
	KodakMegaplusState[] camstate = new KodakMegaplusState[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    PIXCIDXXToucanWBParms[] toucanparms = new PIXCIDXXToucanWBParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

	public PIXCIDXXKodakES10Parms() {}

	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object o) { keeper = (PIXCIDXXKodakES10Parms)o; }

	public static PIXCIDXXKodakES10Parms keeper = new PIXCIDXXKodakES10Parms();
	static {
		MuiParms.parmsListAndLoad(keeper);
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.rs232parm.length < 16
                || keeper.wbparm.length < 16
                || keeper.toucanparms.length <16)
			keeper = new PIXCIDXXKodakES10Parms();
	}

}
