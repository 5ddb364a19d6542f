/**
 * Adds the op and cursorlink settings to ImageAnalyzeParms. A static keeper is loaded through
 * parmsListAndLoad when the class loads, and setKeeper or setParmsSaveee can replace it.
 * getKeeperCopy returns a clone of it.
 */
class ImageMomentsParms extends ImageAnalyzeParms implements Cloneable {

    int op = 99;
    int cursorlink = 0;

    @Override
    public Object clone() {
        return super.clone();
    }

    private static ImageMomentsParms keeper = new ImageMomentsParms();

    static {
        MuiParms.parmsListAndLoad(keeper);
    }

    @Override
    public Object getParmsSaveee() {
        return keeper;
    }

    @Override
    public void setParmsSaveee(Object saveme) {
        keeper = (ImageMomentsParms) saveme;
    }

    public static void setKeeper(ImageMomentsParms keeper) {
        ImageMomentsParms.keeper = keeper;
    }

    public static ImageMomentsParms getKeeperCopy() {
        return (ImageMomentsParms) keeper.clone();
    }
}
