/**
 * Keeps three sixteen-slot arrays, rs232parm among them, in a static shared instance, keeper,
 * created at class load and passed to parmsListAndLoad.
 */
class PIXCIDXXDalsaTRParms extends MuiParms implements Cloneable {

    PIXCIDXXDalsaTRState [] adjstate = new
	PIXCIDXXDalsaTRState [16];
    DalsaTR31State         [] camstate = new
	DalsaTR31State         [16];
    RS232SerialControlParms [] rs232parm = new
	RS232SerialControlParms [16];

    public static PIXCIDXXDalsaTRParms keeper;
    static {
	keeper = new PIXCIDXXDalsaTRParms();
	parmsListAndLoad(keeper);
	// guard against incorrectly stored parameters
	if (keeper.adjstate.length < 16 || 
	    keeper.camstate.length < 16 ||
	    keeper.rs232parm.length < 16
	    ) {
	    // Any array shorter than 16 discards the whole loaded instance for a fresh one.
	    keeper = new PIXCIDXXDalsaTRParms();
	}
    }

    public Object getParmsSaveee() {
	return keeper;
    }

    public void   setParmsSaveee(Object p) {
	keeper =     (PIXCIDXXDalsaTRParms)p;
    }

}

/* eof */
