/**
 * Keeps one shared instance, keeper, of 16-slot per-board arrays of adjustment, camera and serial
 * settings, which is passed to parmsListAndLoad at class initialization; getParmsSaveee and
 * setParmsSaveee read and replace keeper whatever instance they are called on.
 */
class PIXCIDXXPulnixTM6710Parms extends MuiParms implements Cloneable {
	PIXCIDXXPulnixTM6710State[] adjstate = new PIXCIDXXPulnixTM6710State[16] ;
	PulnixTM6710State[] camstate = new PulnixTM6710State[16] ;
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16] ;
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16] ;
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	public static PIXCIDXXPulnixTM6710Parms keeper = new PIXCIDXXPulnixTM6710Parms() ;
	static {
		MuiParms.parmsListAndLoad(keeper) ;
		// Discard loaded parameters that don't cover all boards
		if ( keeper.adjstate.length < 16 ||
				keeper.camstate.length < 16 ||
				keeper.rs232parm.length < 16 ||
				keeper.camlinkparm.length < 16 ||
				keeper.clserparm.length < 16)
				keeper = new PIXCIDXXPulnixTM6710Parms() ;
	}
	PIXCIDXXPulnixTM6710Parms() {
	}
	public Object getParmsSaveee( ) {
		return keeper ;
	}
	public void setParmsSaveee( Object plist) {
		// A null plist passes the cast and is stored; any other type throws ClassCastException.
		keeper = (PIXCIDXXPulnixTM6710Parms) plist ;
	}
}
