class PIXCIDXXPulnixTM6760Parms extends MuiParms implements Cloneable {
	PIXCIDXXPulnixTM6760State[] adjstate = new PIXCIDXXPulnixTM6760State[16] ;
	PulnixTM6760State[] camstate = new PulnixTM6760State[16] ;
	KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16] ;
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16] ;
	/**
	 * Shared instance handed out by getParmsSaveee; after loading, it is kept only if all six
	 * per-board arrays hold at least 16 entries.
	 */
	public static PIXCIDXXPulnixTM6760Parms keeper = new PIXCIDXXPulnixTM6760Parms() ;
	static {
		MuiParms.parmsListAndLoad(keeper) ;
		// Discard loaded parameters that don't cover all boards
		if ( keeper.adjstate.length < 16 ||
				keeper.camstate.length < 16 ||
				keeper.camlinkparm.length < 16 || 
				keeper.wbparm.length < 16 ||
				keeper.rs232parm.length < 16 ||
				keeper.clserparm.length < 16 )
				keeper = new PIXCIDXXPulnixTM6760Parms() ;
	}
	PIXCIDXXPulnixTM6760Parms() {
	}
	public Object getParmsSaveee( ) {
		return keeper ;
	}
	public void setParmsSaveee( Object plist) {
		// The cast throws ClassCastException if plist is not this parms type.
		keeper = (PIXCIDXXPulnixTM6760Parms) plist ;
	}
}
