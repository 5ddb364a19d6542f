import java.io.Serializable;

/**
 * PIXCIImageTriggerParms contains parameters for configuring a triggered capture
 * operation.
 * 
 */
class PIXCIImageTriggerParms extends MuiParms implements Cloneable, Serializable {

    Kpxtrigspec trigspec = new Kpxtrigspec();

    public int mode = 'a';
    public int update = 0;
    public int doseq = 0;
    public int bufstart = 0;
    public int bufend = 1;
    public int buftmp = 999999999;

    /**
     * Creates a new instance, copies all fields from this instance, 
     * returning the copy.
     */
    public Object clone() {
	PIXCIImageTriggerParms parms =
	    (PIXCIImageTriggerParms) super.clone();

	// trigspec is cloned separately; otherwise the copy and the keeper would share one
	// Kpxtrigspec.
	parms.trigspec = (Kpxtrigspec) this.trigspec.clone();

	return parms;
    }

    /**
     * Creates a new instance with default parameters values, list this
     * parameters keeper.
     */
    private static PIXCIImageTriggerParms keeper = 
    	new PIXCIImageTriggerParms();
    static {
    // These trigspec defaults are set before parmsListAndLoad runs.
    keeper.trigspec.field50 = 1;
    keeper.trigspec.field70 = 1;
	MuiParms.parmsListAndLoad (keeper);
    }

    public Object getParmsSaveee() {
	return (Object) keeper;
    }

    public void setParmsSaveee (Object obj) {
	keeper = (PIXCIImageTriggerParms) obj;
    }

    /**
     * Sets the keeper to the provided instance.
     */
    static public void setKeeper (PIXCIImageTriggerParms p) {
    	keeper = p;
    }

    /**
     * Gets a copy of the parameters in the keeper.
     */
    public static PIXCIImageTriggerParms getKeeperCopy() {
    	PIXCIImageTriggerParms p;
    	// Callers get a clone with its own trigspec, so editing it leaves the keeper unchanged.
    	p = (PIXCIImageTriggerParms) keeper.clone();
    	return p;
    }
}
