/**
 * Data for one instance of ImageModifyDialog for PxIp1 ops.
 */

class ImageNoiseParms
	extends ImageModifyParms
	implements Cloneable
{
    /**
     * The default op is uniform noise (117), the first operation item.
     */
    int op = 117;
    double noisevariance = 5.;
    double noiseprobability = 0.1;		// probability

    int seedmode = 0;


    /**
     * Default shallow Object clone only suitable for this class.
     */
    public Object
    clone() {
        // A shallow copy is enough because every field here is a primitive.
        return super.clone();
    }


    /**
     * Loaded from saved parameters when the class initializes.
     */
    private static ImageNoiseParms keeper = new ImageNoiseParms();
    static {
	MuiParms.parmsListAndLoad(keeper);
    }


    public Object
    getParmsSaveee() {
	return keeper;
    }


    public void
    setParmsSaveee(Object parmsSaveee) {
	keeper = (ImageNoiseParms)parmsSaveee;
    }


    public static void
    setKeeper(ImageNoiseParms np) {
	// Keeps the reference itself. getKeeperCopy() hands out clones.
	keeper = np;
    }


    public static ImageNoiseParms
    getKeeperCopy() {
	return (ImageNoiseParms)keeper.clone();
    }

} // ImageNoiseParms
