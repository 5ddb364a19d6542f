/*
 * Holds the convolution dialog's settings: user expression and its history, neighborhood size,
 * operation, arithmetic mode, and a coefficient array per size. A static keeper instance is loaded
 * at class initialisation and acts as the saved copy. Dialogs take a deep clone through
 * getKeeperCopy and hand their result back through setKeeper.
 */
import java.util.Vector;

class ImageConvolutionParms extends ImageModifyParms implements Cloneable {
    /**
     * The maximum odd N; coefs has 50 slots, so it can be indexed by any N up to 49.
     */
    static final int maxN = 49;

    // ---------------
    String userexp = "1";

    // -------------------
    int N = 3;

    // -------------------
    int op = 0;

    // --------------
    int intmode = 0;

    // ---------------
    // provide 2 more (other than N^2) for offset and divisor.
    float[][] coefs = new float[50][];

    // --------------
    Vector userexphist = new Vector();

    // ------------------
    // Statically allocated, created on class initialization
    private static ImageConvolutionParms keeper = new ImageConvolutionParms();

    // --------------------------------------------------
    static {
        MuiParms.parmsListAndLoad(keeper);

        // a loaded keeper with a different coefficient table size is discarded
        if (keeper.coefs.length != 50)
            keeper = new ImageConvolutionParms();

    }

    // ---------
    public Object clone() {

        // Each per-size array and the history are cloned, so edits in a dialog's copy never reach
        // the keeper.
        ImageConvolutionParms kp = (ImageConvolutionParms) (super.clone());

        // deepcopy
        kp.coefs = coefs.clone();
        for (int ii = 0; ii < kp.coefs.length; ++ii) {
            if (kp.coefs[ii] != null)
                kp.coefs[ii] = (coefs[ii].clone());
        }

        kp.userexphist = (Vector) (userexphist.clone());

        return kp;
    }

    // -------------------------------
    public ImageConvolutionParms() {
        // Seeds the history with the default expression, without a duplicate.
        if (!userexphist.contains(userexp)) {
            userexphist.addElement(userexp);
        }
    }

    // --------------------------------------------------
    // The saved parameters are those of the static keeper instance
    // --------------------------------------------------
    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object o) {
        keeper = (ImageConvolutionParms) o;
    }

    public static void setKeeper(ImageConvolutionParms k) {
        keeper = k;
    }

    public static ImageConvolutionParms getKeeperCopy() {
        return (ImageConvolutionParms) keeper.clone();
    }

}
