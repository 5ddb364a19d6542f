/**
 * PIXCIImageROSSaltFilterParms contains parameters for correcting pixels 
 * according to a simple neighborhood "salt" filter.
 * 
 */
class PIXCIImageROSSaltFilterParms extends MuiParms implements Cloneable {

    public int threshold = 12;

    public int windowStyle = 49;

    public int on = 1;

    /**
     * Creates a new instance, copies all fields from this instance, 
     * returning the copy.
     */
    public Object clone() {
	// All fields are primitives, so the field copy made by super.clone is already complete.
	PIXCIImageROSSaltFilterParms parms =
	    (PIXCIImageROSSaltFilterParms) super.clone();

	return parms;
    }

    /**
     * Creates a new instance with default parameters values, list this
     * parameters keeper.
     */
    private static PIXCIImageROSSaltFilterParms keeper = 
    	new PIXCIImageROSSaltFilterParms();
    static {
	// The keeper is registered once, when the class is first loaded. setKeeper and setParmsSaveee
	// later swap the object itself.
	MuiParms.parmsListAndLoad (keeper);
    }

    public Object getParmsSaveee() {
	return (Object) keeper;
    }

    public void setParmsSaveee (Object obj) {
	keeper = (PIXCIImageROSSaltFilterParms) obj;
    }

    /**
     * Sets the keeper to the provided instance.
     */
    static public void setKeeper (PIXCIImageROSSaltFilterParms p) {
    	keeper = p;
    }

    /**
     * Gets a copy of the parameters in the keeper.
     */
    public static PIXCIImageROSSaltFilterParms getKeeperCopy() {
    	PIXCIImageROSSaltFilterParms p;
    	// Callers get a clone, so changes to it leave the keeper as is until passed to setKeeper.
    	p = (PIXCIImageROSSaltFilterParms) keeper.clone();
    	return p;
    }
}
