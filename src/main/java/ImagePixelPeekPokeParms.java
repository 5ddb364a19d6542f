/**
 * Holds the dialog's position, link and auto-paste settings, with a static keeper that
 * MuiParms.parmsListAndLoad registers at class load and that getParmsSaveee and setParmsSaveee
 * expose. Dialogs start from getKeeperCopy, a clone with its own coordpos, and return settings
 * through setKeeper.
 */
class ImagePixelPeekPokeParms extends MuiParms implements Cloneable {

    Jpxyz coordpos = new Jpxyz(0, 0, 0);
    public int cursorlink = 0;
    public int bufferlink = 0;
    public int autopaste = 0;

    @Override
    public Object clone() {
        ImagePixelPeekPokeParms namesake;

        namesake = (ImagePixelPeekPokeParms) super.clone();
        namesake.coordpos = (Jpxyz) this.coordpos.clone();
        return namesake;
    }

    private static ImagePixelPeekPokeParms keeper = new ImagePixelPeekPokeParms();

    static {
        MuiParms.parmsListAndLoad(keeper);
    }

    @Override
    public Object getParmsSaveee() {
        return keeper;
    }

    @Override
    public void setParmsSaveee(Object obj) {
        keeper = (ImagePixelPeekPokeParms) obj;
    }

    public static void setKeeper(ImagePixelPeekPokeParms parms) {
        keeper = parms;
    }

    public static ImagePixelPeekPokeParms getKeeperCopy() {
        return (ImagePixelPeekPokeParms) keeper.clone();
    }

}
