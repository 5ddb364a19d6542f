import java.io.Serializable;

/** This class extends MuiParms and implements parameters
that are available for saving to disk between sessions,
by sub classing objects.
 */
class PIXCIBirgerEF232Parms extends MuiParms implements Cloneable, Serializable {

    /**
     * The three nested objects are cloned so a copy can be edited apart from keeper. If any of
     * them is null, this throws NullPointerException.
     */
    public Object clone() {
	PIXCIBirgerEF232Parms that = (PIXCIBirgerEF232Parms) (super.clone());
	that.agc = (PIXCIDXXAGCParms) this.agc.clone();
	that.camstate = (BirgerEF232State) this.camstate.clone();
	that.rs232parm = (RS232SerialControlParms) this.rs232parm.clone();

	return that;
    }

    /** Miscellaneous AGC parameters. */
    PIXCIDXXAGCParms agc = new PIXCIDXXAGCParms();

    /** Sticky camera register state. */
    BirgerEF232State camstate = new BirgerEF232State();

    /** RS232 port parameters. */
    RS232SerialControlParms rs232parm = new RS232SerialControlParms();

    /** Minimum aperture setting for AGC. */
    public double minaper = 0.0;

    /** Maximum aperture setting for AGC. */
    public double maxaper = Float.MAX_VALUE;

    /** Keeper of parameters. */
    public static PIXCIBirgerEF232Parms keeper = new PIXCIBirgerEF232Parms();

    static {
	// This loads once at class init, after keeper exists. Unlike PIXCIA310Parms, nothing here
	// checks the result.
	MuiParms.parmsListAndLoad(keeper);
    }

    /*--------------------------*/
    /** Fetch the data structure for optional saving.
    @return the data structure.
     */
    public Object getParmsSaveee() {
	return keeper;
    }

    /*--------------------------*/
    /** Set the data structure, as retrieved for
    * optional setting and loading.
    *@param o the data structure.
     */
    public void setParmsSaveee(Object o) {
	// Anything that is not a PIXCIBirgerEF232Parms throws ClassCastException.
	keeper = (PIXCIBirgerEF232Parms) o;
    }

    /**
     * The given object is stored as is, not copied, so the caller's later edits change keeper.
     */
    public static void setKeeper(PIXCIBirgerEF232Parms parms) {
	keeper = parms;
    }

    /**
     * Callers get a copy to edit, which takes effect only when passed back through setKeeper.
     */
    public static PIXCIBirgerEF232Parms getKeeperCopy() {
	return (PIXCIBirgerEF232Parms) keeper.clone();
    }
}
