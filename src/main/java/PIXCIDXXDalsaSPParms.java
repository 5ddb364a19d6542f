/**
 * Keeps one sixteen-slot array in a static shared instance, keeper, created at class load and
 * passed to parmsListAndLoad; a shorter loaded array resets keeper to a fresh instance.
 */
class PIXCIDXXDalsaSPParms extends MuiParms implements Cloneable {

    PIXCIDXXDalsaSPState [] adjstate = new
	PIXCIDXXDalsaSPState [16];

    public static PIXCIDXXDalsaSPParms keeper;
    static {
	keeper = new PIXCIDXXDalsaSPParms();
	parmsListAndLoad(keeper);
	// guard against incorrectly stored parameters
	if (keeper.adjstate.length < 16
	    ) {
	    keeper = new PIXCIDXXDalsaSPParms();
	}
    }

    public Object getParmsSaveee() {
	return keeper;
    }

    public void   setParmsSaveee(Object p) {
	keeper =     (PIXCIDXXDalsaSPParms)p;
    }

}

/* eof */
