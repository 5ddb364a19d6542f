/**
 * Keeps sixteen-slot arrays of state and serial settings in one static shared instance, keeper,
 * built when the class loads and handed to parmsListAndLoad. getParmsSaveee returns keeper and
 * setParmsSaveee replaces it, so every caller sees the same instance.
 */
class PIXCIDXXDalsaSA4M15Parms extends MuiParms implements Cloneable {

    PIXCIDXXDalsaSA4M15State [] adjstate = new
	PIXCIDXXDalsaSA4M15State [16];
    DalsaSA4M15State         [] camstate = new
	DalsaSA4M15State         [16];
    KxclibCamLinkSerialControlParms [] camlinkparm = new
	KxclibCamLinkSerialControlParms [16];
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

    public static PIXCIDXXDalsaSA4M15Parms keeper;
    static {
	keeper = new PIXCIDXXDalsaSA4M15Parms();
	parmsListAndLoad(keeper);
	// guard against incorrectly stored parameters
	if (keeper.adjstate.length < 16 || 
	    keeper.camstate.length < 16 ||
	    keeper.camlinkparm.length < 16 ||
	    keeper.rs232parm.length < 16 ||
	    keeper.clserparm.length < 16
	    ) {
	    // One array shorter than 16 discards everything loaded, not just that array.
	    keeper = new PIXCIDXXDalsaSA4M15Parms();
	}
    }

    public Object getParmsSaveee() {
	return keeper;
    }

    public void   setParmsSaveee(Object p) {
	keeper =     (PIXCIDXXDalsaSA4M15Parms)p;
    }

}

/* eof */
