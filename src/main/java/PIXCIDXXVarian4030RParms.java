/******************************************************************************
 * Varian 4030R adjust panel state Keeper and retriever.
 *****************************************************************************/
class PIXCIDXXVarian4030RParms
    extends MuiParms
    implements Cloneable
{

    // User state.
    PIXCIDXXVarian4030RState[]	adjstate = new PIXCIDXXVarian4030RState[16];;
    /**
     * 16 slots, one per unit ID.
     */
    Varian4030RSettings[] 	camstate = new Varian4030RSettings[16];

    // Static instance reference.
    public static PIXCIDXXVarian4030RParms keeper =
	new PIXCIDXXVarian4030RParms();

    // Static constructor.
    static {
	// A loaded keeper with arrays shorter than 16 is replaced by a fresh one, so unit IDs 0 to 15
	// always index safely.
	MuiParms.parmsListAndLoad(keeper);
	if (keeper.adjstate.length < 16
	    || keeper.camstate.length < 16
	    )
	{
	    keeper = new PIXCIDXXVarian4030RParms();
	}
    }

    /*------------------------------------------------------------------------
     * Return parms associated with MuiParms.properties.
     *----------------------------------------------------------------------*/
    public Object getParmsSaveee() {
	// Returns the shared static keeper, not this instance.
	return keeper;
    }

    /*------------------------------------------------------------------------
     * Set parms associated with MuiParms.properties.
     *----------------------------------------------------------------------*/
    public void setParmsSaveee(Object obj) {
	// Replaces the shared keeper; anything other than this type throws ClassCastException.
	keeper = (PIXCIDXXVarian4030RParms) obj;
    }
}
