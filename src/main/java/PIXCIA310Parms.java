/** This class extends MuiParms and implements parameters
that are available for saving to disk between sessions,
by sub classing objects.
 */
class PIXCIA310Parms extends MuiParms implements Cloneable {

    /** Individual state information
    for each camera supported by this driver implementation. */
    PIXCIA310State[] adjstate = new PIXCIA310State[16];

    /** Individual TVP7002 camera state information
    for each camera supported by this driver implementation. */
    TexasInstrumentsTVP7002State[] camstate
	= new TexasInstrumentsTVP7002State[16];

    /** Individual  RS232 serial control parameters,
    for each camera supported by this driver implementation. */
    SerialControlParms[] rs232parm = new SerialControlParms[16];

    /** Individual ACE parameters,
    for each camera supported by this driver implementation. */
    PIXCIDXXACEParms[] aceparm = new PIXCIDXXACEParms[16];


    /** Keeper of parameters. */
    public static PIXCIA310Parms keeper = new PIXCIA310Parms();

    static {
	// This runs once at class load, after keeper has been created by the field initializer above.
	MuiParms.parmsListAndLoad(keeper);

	/* In case the loaded parms have too few entries. */
	if (keeper.adjstate.length < 16
	    || keeper.rs232parm.length < 16
	    || keeper.camstate.length < 16
	    || keeper.aceparm.length < 16)
	    keeper = new PIXCIA310Parms();
    }

    /*--------------------------*/
    /** Fetch the data structure for optional saving.
    @return the data structure.
     */
    public Object getParmsSaveee() {
	// Returns the shared static keeper, not this instance.
	return keeper;
    }

    /*--------------------------*/
    /** Set the data structure, as retrieved for
optional setting and loading.
@param o the data structure.
     */
    public void setParmsSaveee(Object o) {
	// Replaces the keeper for every user of this class. Anything that is not a PIXCIA310Parms
	// throws ClassCastException.
	keeper = (PIXCIA310Parms) o;
    }

 }
