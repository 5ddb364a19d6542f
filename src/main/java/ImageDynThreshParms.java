/**
 * Holds the operation, the low and high percent limits and the neighborhood size, and a static
 * keeper loaded when the class initializes, which dialogs copy on open and replace on close.
 */
class ImageDynThreshParms
extends ImageModifyParms
implements Cloneable
{
int op=0;
int
    dtlowlimit =0,
    dthighlimit=100,
    N         =9;
@Override
public Object clone()
    { return super.clone(); }

/**
 * Shared by all dialogs; getKeeperCopy returns a clone, so edits stay local until setKeeper.
 */
private static ImageDynThreshParms keeper=new ImageDynThreshParms();
static {
    MuiParms.parmsListAndLoad(keeper);
    }
@Override
public Object getParmsSaveee()
    { return keeper; }
@Override
public void setParmsSaveee(Object obj)
    { keeper=(ImageDynThreshParms)obj; }
public static void setKeeper(ImageDynThreshParms p)
    { keeper=p; }
public static ImageDynThreshParms getKeeperCopy() {
    return (ImageDynThreshParms)keeper.clone(); }
}
