import java.awt.Color;
import java.io.Serializable;

/**
 * PIXCIImageRGBMergeParms contains parameters for combining three images
 * into a single, multi-color image.  The position of each image is defined
 * by offset (x and y) parameters, with translation relative to the left
 * upper corner of the (merge) frame buffer.  The colors are defined by (r, g, 
 * b) Color objects, as assigned to the first, second, and third images.
 * @see Color
 * 
 */
class PIXCIImageRGBMergeParms extends MuiParms implements Cloneable,
	Serializable {

    public int[] xoffset = new int[3];
    public int[] yoffset = new int[3];
    public Color[] color = new Color[3];
    public int mergeMode = IntX.CCC
	(82, 71, 66);		// R, G, B

    public int windowStyle = 49;

    public int on = 1;
    public int xo4iwtx = 0;
    public int yo4iwty = 0;

    /**
     * Creates a new instance, copies all fields from this instance, 
     * returning the copy.
     */
    public Object clone() {
	PIXCIImageRGBMergeParms parms =
	    (PIXCIImageRGBMergeParms) super.clone();

	// The arrays are cloned so the copy shares no offsets or color slots with this instance. The
	// Color objects themselves are shared, which is harmless since java.awt.Color is immutable.
	parms.xoffset = xoffset.clone();
	parms.yoffset = yoffset.clone();
	parms.color = color.clone();

	return parms;
    }

    /**
     * Creates a new instance with default parameters values, list this
     * parameters keeper.
     */
    private static PIXCIImageRGBMergeParms keeper = 
    	new PIXCIImageRGBMergeParms();
    static {
    	// Defaults are set before parmsListAndLoad runs: image 0 blue, image 1 green, image 2 red.
    	keeper.color[0] = Color.blue;
    	keeper.color[1] = Color.green;
    	keeper.color[2] = Color.red;
	MuiParms.parmsListAndLoad (keeper);
    }

    public Object getParmsSaveee() {
	return (Object) keeper;
    }

    public void setParmsSaveee (Object obj) {
	keeper = (PIXCIImageRGBMergeParms) obj;
    }

    /**
     * Sets the keeper to the provided instance.
     */
    static public void setKeeper (PIXCIImageRGBMergeParms p) {
    	keeper = p;
    }

    /**
     * Gets a copy of the parameters in the keeper.
     */
    public static PIXCIImageRGBMergeParms getKeeperCopy() {
    	PIXCIImageRGBMergeParms p;
    	// Callers get a clone with its own arrays, so editing it leaves the keeper unchanged.
    	p = (PIXCIImageRGBMergeParms) keeper.clone();
    	return p;
    }
}
