/**
 * Keeps three sixteen-slot arrays in one static instance, keeper, built at class load and passed
 * to parmsListAndLoad; getParmsSaveee and setParmsSaveee read and swap it.
 */
class PIXCIDXXDalsaPC30Parms extends MuiParms implements Cloneable {

    PIXCIDXXDalsaPC30State [] adjstate = new
	PIXCIDXXDalsaPC30State [16];
    DalsaPC30State         [] camstate = new
	DalsaPC30State         [16];
    KxclibCamLinkSerialControlParms [] camlinkparm = new
	KxclibCamLinkSerialControlParms [16];

    public static PIXCIDXXDalsaPC30Parms keeper;
    static {
	keeper = new PIXCIDXXDalsaPC30Parms();
	parmsListAndLoad(keeper);
	// guard against incorrectly stored parameters
	if (keeper.adjstate.length < 16 || 
	    keeper.camstate.length < 16 ||
	    keeper.camlinkparm.length < 16
	    ) {
	    // A single array shorter than 16 resets all three to fresh arrays.
	    keeper = new PIXCIDXXDalsaPC30Parms();
	}
    }

    public Object getParmsSaveee() {
	return keeper;
    }

    public void   setParmsSaveee(Object p) {
	keeper =     (PIXCIDXXDalsaPC30Parms)p;
    }

}

/* eof */
