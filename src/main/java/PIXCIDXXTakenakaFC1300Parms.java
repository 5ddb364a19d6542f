/**
 * Holds per-unit saved state in one static keeper: sixteen slots each for adjustment state, camera
 * state and serial parameters. After loading, a keeper with any shorter array is replaced by a
 * fresh one.
 */
class PIXCIDXXTakenakaFC1300Parms extends MuiParms implements Cloneable
{
	PIXCIDXXTakenakaFC1300State adjstate[] = new PIXCIDXXTakenakaFC1300State[16];
	TakenakaFC1300State camstate[] = new TakenakaFC1300State[16];
	RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];

public Object getParmsSaveee() {
	return keeper;
	}
public void setParmsSaveee(Object sav) {
	keeper = (PIXCIDXXTakenakaFC1300Parms)sav;
	}
static public PIXCIDXXTakenakaFC1300Parms keeper
								= new PIXCIDXXTakenakaFC1300Parms();

static {
	MuiParms.parmsListAndLoad(keeper);
	if(keeper.adjstate.length < 16
					|| keeper.camstate.length < 16
					|| keeper.rs232parm.length < 16)
		keeper = new PIXCIDXXTakenakaFC1300Parms();
	}

}
