import java.io.Serializable;

/**
 * PIXCIImageQPMMergeParms contains parameters for merging the images of
 * dual cameras in a QPM system.
 */
class PIXCIImageQPMMergeParms extends MuiParms implements Cloneable,
	Serializable {

    public int order = 1234;		// QPM camera order

    public int windowStyle = 49;

    public int on = 1;

    /**
     * Creates a new instance, copies all fields from this instance, 
     * returning the copy.
     */
    public Object clone() {
	// All fields are primitives, so the field copy made by super.clone is already complete.
	PIXCIImageQPMMergeParms parms =
	    (PIXCIImageQPMMergeParms) super.clone();

	return parms;
    }

    /**
     * Creates a new instance with default parameters values, list this
     * parameters keeper.
     */
    private static PIXCIImageQPMMergeParms keeper = 
    	new PIXCIImageQPMMergeParms();
    static {
	// The keeper is registered once, when the class is first loaded. setKeeper and setParmsSaveee
	// later swap the object itself.
	MuiParms.parmsListAndLoad (keeper);
    }

    public Object getParmsSaveee() {
	return (Object) keeper;
    }

    public void setParmsSaveee (Object obj) {
	keeper = (PIXCIImageQPMMergeParms) obj;
    }

    /**
     * Sets the keeper to the provided instance.
     */
    static public void setKeeper (PIXCIImageQPMMergeParms p) {
    	keeper = p;
    }

    /**
     * Gets a copy of the parameters in the keeper.
     */
    public static PIXCIImageQPMMergeParms getKeeperCopy() {
    	PIXCIImageQPMMergeParms p;
    	// Callers get a clone, so changes to it leave the keeper as is until passed to setKeeper.
    	p = (PIXCIImageQPMMergeParms) keeper.clone();
    	return p;
    }
}
