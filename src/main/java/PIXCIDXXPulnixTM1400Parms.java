/**
 * Keeps per-unit saved settings for a TM1400 adjust panel, six arrays of 16 entries each, in the
 * static keeper, which getParmsSaveee returns and setParmsSaveee replaces.
 */
class PIXCIDXXPulnixTM1400Parms extends MuiParms implements Cloneable {

	PIXCIDXXPulnixTM1400State[] adjstate;
	PulnixTM1400State[] camstate;
	KxclibCamLinkSerialControlParms[]	camlinkparm;
	/**
	 * rs232parm and clserparm are sized here rather than in the constructor; each new instance
	 * still gets all six arrays with 16 empty slots.
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm;
	public static PIXCIDXXPulnixTM1400Parms keeper;

static {
	keeper=new PIXCIDXXPulnixTM1400Parms();
	PIXCIDXXPulnixTM1400Parms.parmsListAndLoad(PIXCIDXXPulnixTM1400Parms.keeper);
	// If any of the six loaded arrays is shorter than 16, all saved values are dropped and fresh
	// empty arrays are used.
	if(keeper.adjstate.length<16 ||
	        keeper.camstate.length<16 ||
		keeper.wbparm.length<16 ||
	        keeper.camlinkparm.length<16 ||
	        keeper.rs232parm.length<16 ||
	        keeper.clserparm.length<16)
		keeper=new PIXCIDXXPulnixTM1400Parms();
	}

PIXCIDXXPulnixTM1400Parms(){
	adjstate=new PIXCIDXXPulnixTM1400State[16];
	camstate=new PulnixTM1400State[16];
	camlinkparm=new KxclibCamLinkSerialControlParms[16];
	wbparm=new PIXCIDXXWhiteBalanceParms[16];
	}

public Object getParmsSaveee(){
	return keeper;
	}

public void setParmsSaveee(Object newsfields){
	keeper=(PIXCIDXXPulnixTM1400Parms)newsfields;
	}
}
