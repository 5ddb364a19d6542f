/**
 * Keeps per-unit adjust, camera and serial state for up to 16 units in a static keeper loaded
 * through MuiParms; a loaded keeper with shorter arrays is replaced by a fresh one.
 */
class PIXCIDXXSmd1M15Parms extends MuiParms implements Cloneable {
	PIXCIDXXSmd1M15State[]	adjstate = new PIXCIDXXSmd1M15State[16];
	SMD1M15State[]		camstate = new SMD1M15State[16];
	RS232SerialControlParms[]	rs232parm = new RS232SerialControlParms[16];
public static PIXCIDXXSmd1M15Parms	keeper;
static {
	keeper = new PIXCIDXXSmd1M15Parms();
	MuiParms.parmsListAndLoad(keeper);
	if (keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.rs232parm.length < 16)
		keeper = new PIXCIDXXSmd1M15Parms();
}
@Override
public Object	getParmsSaveee() {
	return keeper;
}
@Override
public void	setParmsSaveee(Object s) {
	keeper = (PIXCIDXXSmd1M15Parms) s;
}
}
