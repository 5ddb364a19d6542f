/**
 * Holds the live, preview and thread settings for a modify dialog. A static keeper is loaded
 * through parmsListAndLoad when the class loads, and getParmsSaveee and setParmsSaveee read and
 * replace it.
 */
class ImageModifyParms extends MuiParms implements Cloneable {

    int livemode = 0;
    int previewmode = 0;
    int threadN = 1;

    @Override
    public Object clone() {
        return super.clone();
    }

    private static ImageModifyParms keeper = new ImageModifyParms();

    static {
        MuiParms.parmsListAndLoad(keeper);
    }

    @Override
    public Object getParmsSaveee() {
        return keeper;
    }

    @Override
    public void setParmsSaveee(Object saveme) {
        keeper = (ImageModifyParms) saveme;
    }

    public void setDefaultParameters() {
    }
}
