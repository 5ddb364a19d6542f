/**
 * Holds copy/resize settings (operation, orientation, interpolation, flip, mirror, alignment,
 * slices, replication factors and coordinate expressions) as plain ints and Strings. A static
 * keeper is loaded at class initialisation, and getKeeperCopy and setKeeper exchange copies with
 * callers.
 */
class ImageCopyResizeParms extends ImageModifyParms implements Cloneable {

    // ---------------
    int op = 99;
    int orient = 117;
    int interpolate = 98;
    int flip = 1;
    int mirror = 0;
    int align = 109;
    int alignflt = 115;

    int sslice = 0;
    int dslice = 0;

    int dupLine1 = 0;

    int xreplic = 2;
    int yreplic = 2;

    String xcoordexp = "((x*2)+(y&1))";
    String ycoordexp = "y/2";

    // ----------------------------

    public Object clone() {
        // The fields are only ints and immutable Strings, so the field copy from super.clone() is
        // enough.
        ImageCopyResizeParms kp = (ImageCopyResizeParms) (super.clone());

        return kp;
    }

    // ------------------
    // Statically allocated, created on class initialization
    private static ImageCopyResizeParms keeper = new ImageCopyResizeParms();

    // --------------------------------------------------
    static {
        // Registers the keeper so its values can be loaded and saved.
        MuiParms.parmsListAndLoad(keeper);

    }

    // --------------------------------------------------
    // The saved parameters are those of the static keeper instance
    // --------------------------------------------------
    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object k) {
        keeper = (ImageCopyResizeParms) k;
    }

    public static void setKeeper(ImageCopyResizeParms k) {
        keeper = k;
    }

    public static ImageCopyResizeParms getKeeperCopy() {
        return (ImageCopyResizeParms) keeper.clone();
    }

}
