/**
 * Keeps three sixteen-slot arrays in a static shared instance, keeper, created at class load and
 * handed to parmsListAndLoad; the two accessor methods return and replace that instance.
 */
class PIXCIDXXDalsaPiranha4Parms extends MuiParms implements Cloneable {

    PIXCIDXXDalsaPiranha4State [] adjstate = new
	PIXCIDXXDalsaPiranha4State [16];
    DalsaPiranha4State         [] camstate = new
	DalsaPiranha4State         [16];
    KxclibCamLinkSerialControlParms [] camlinkparm = new
	KxclibCamLinkSerialControlParms [16];

    public static PIXCIDXXDalsaPiranha4Parms keeper;
    static {
	keeper = new PIXCIDXXDalsaPiranha4Parms();
	parmsListAndLoad(keeper);
	// guard against incorrectly stored parameters
	if (keeper.adjstate.length < 16 || 
	    keeper.camstate.length < 16 ||
	    keeper.camlinkparm.length < 16
	    ) {
	    // Any array under 16 slots throws away the whole loaded instance.
	    keeper = new PIXCIDXXDalsaPiranha4Parms();
	}
    }

    public Object getParmsSaveee() {
	return keeper;
    }

    public void   setParmsSaveee(Object p) {
	keeper =     (PIXCIDXXDalsaPiranha4Parms)p;
    }

}

/* eof */
