/**
 * Keeps adjust state, camera state and serial parameters for 16 units in the static keeper used by
 * the TM1300 adjust panel; saved values load at class load and are replaced by empty arrays if any
 * array holds fewer than 16.
 */
class PIXCIDXXPulnixTM1300Parms extends MuiParms implements Cloneable {

	PIXCIDXXPulnixTM1300State[] adjstate;
	PulnixTM1300State[] camstate;
	RS232SerialControlParms[]	rs232parm;
	public static PIXCIDXXPulnixTM1300Parms keeper;

static {
	keeper=new PIXCIDXXPulnixTM1300Parms();
	PIXCIDXXPulnixTM1300Parms.parmsListAndLoad(PIXCIDXXPulnixTM1300Parms.keeper);
	if(keeper.adjstate.length<16 ||
	        keeper.camstate.length<16 ||
		keeper.rs232parm.length<16)
		keeper=new PIXCIDXXPulnixTM1300Parms();
	}

PIXCIDXXPulnixTM1300Parms(){
	adjstate=new PIXCIDXXPulnixTM1300State[16];
	camstate=new PulnixTM1300State[16];
	rs232parm=new RS232SerialControlParms[16];
	}

public Object getParmsSaveee(){
	return keeper;
	}

public void setParmsSaveee(Object newsfields){
	keeper=(PIXCIDXXPulnixTM1300Parms)newsfields;
	}
}
