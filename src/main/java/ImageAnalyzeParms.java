/**
 * Holds the live-mode flag and thread count for analysis dialogs, with a static keeper instance
 * loaded at class load as the save target.
 */
class ImageAnalyzeParms extends MuiParms implements Cloneable
{
    int livemode=0;
    int threadN=1;

    @Override
    public Object clone() { return (ImageAnalyzeParms)super.clone(); }

    private static ImageAnalyzeParms keeper=new ImageAnalyzeParms();
    static { parmsListAndLoad(keeper); }
    @Override
    public Object getParmsSaveee() { return keeper; }
    @Override
    public void setParmsSaveee(Object that) { keeper=(ImageAnalyzeParms)that; }
};
