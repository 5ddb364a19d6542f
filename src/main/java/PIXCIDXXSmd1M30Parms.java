/**
 * Keeps per-unit adjust, camera, serial and white-balance state for up to 16 units in a static
 * keeper loaded through MuiParms; if any loaded array has fewer than 16 slots, the keeper is
 * replaced by a fresh one.
 */
class PIXCIDXXSmd1M30Parms extends MuiParms implements Cloneable {
	PIXCIDXXSmd1M30State[]	adjstate = new PIXCIDXXSmd1M30State[16];
	SMD1M30State[]		camstate = new SMD1M30State[16];
	RS232SerialControlParms[]	rs232parm = new RS232SerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[]	wbparm =
			new PIXCIDXXWhiteBalanceParms[16];
public static PIXCIDXXSmd1M30Parms	keeper;
static {
	keeper = new PIXCIDXXSmd1M30Parms();
	MuiParms.parmsListAndLoad(keeper);
	if (keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.wbparm.length < 16
			|| keeper.rs232parm.length < 16)
		keeper = new PIXCIDXXSmd1M30Parms();
}
@Override
public Object	getParmsSaveee() {
	return keeper;
}
@Override
public void	setParmsSaveee(Object s) {
	keeper = (PIXCIDXXSmd1M30Parms) s;
}
}
