/******************************************************************************
 * Vieworks VC adjust panel state keeper and retriever.
 *****************************************************************************/
class PIXCIDXXVieworksVCParms
    extends MuiParms
    implements Cloneable
{

    // User state and settings.
    PIXCIDXXVieworksVCState[] 	adjstate = new PIXCIDXXVieworksVCState[16];;
    /**
     * Each array has 16 slots, all null until an entry is stored; the static block below relies on
     * these lengths.
     */
    VieworksVCState[] 		camstate = new VieworksVCState[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
				new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
    
    // Static instance reference.
    public static PIXCIDXXVieworksVCParms keeper =
	new PIXCIDXXVieworksVCParms();

    // Static constructor.
    static {
	MuiParms.parmsListAndLoad(keeper);
	// If any of the four arrays held by keeper has fewer than 16 slots, the whole instance is
	// replaced by a fresh one, so indexes 0 through 15 work on every array. Any loaded entries are
	// lost with it.
	if (keeper.adjstate.length < 16
	    || keeper.camstate.length < 16
	    || keeper.wbparm.length < 16
	    || keeper.camlinkparm.length < 16
	    )
	{
	    keeper = new PIXCIDXXVieworksVCParms();
	}
    }

    /*------------------------------------------------------------------------
     * Return parms associated with MuiParms.properties.
     *----------------------------------------------------------------------*/
    public Object getParmsSaveee() {
	// Returns the static keeper rather than this object, so saving always writes out the shared
	// instance.
	return keeper;
    }

    /*------------------------------------------------------------------------
     * Set parms associated with MuiParms.properties.
     *----------------------------------------------------------------------*/
    public void setParmsSaveee(Object obj) {
	// Replaces the shared keeper; an object of another type throws ClassCastException and leaves
	// keeper unchanged.
	keeper = (PIXCIDXXVieworksVCParms) obj;
    }
}
