/**
 * Holds the normalization op code and the row and column factors, which default to op 105 and
 * 1000, plus a static keeper loaded once when the class initializes. Dialogs edit clones from
 * getKeeperCopy and store their results back with setKeeper.
 */
class ImageNormalizationParms
        extends ImageModifyParms
        implements Cloneable
{

    int rownorm = 1 * 1000, colnorm = 1 * 1000;
    int op = 105;

    public Object clone ()
    {
        return super.clone();
    }

    private static ImageNormalizationParms keeper = new ImageNormalizationParms();
    static
    {
        MuiParms.parmsListAndLoad(keeper);
    }

    public Object getParmsSaveee ()
    {
        return keeper;
    }

    public void setParmsSaveee (Object parms)
    {
        keeper = (ImageNormalizationParms) parms;
    }

    public static void setKeeper (ImageNormalizationParms parms)
    {
        keeper = parms;
    }

    public static ImageNormalizationParms getKeeperCopy ()
    {
        return (ImageNormalizationParms) keeper.clone();
    }
}
