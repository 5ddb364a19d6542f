/**
 * Settings of the threshold commands of the image viewer (Threshold, Src+Dst Threshold and
 * Sequence Threshold), kept by ImageViewer1Parms.
 */
class ImageThresholdParms
extends ImageModifyParms
implements Cloneable
{
/** Threshold operation: 0 replaces pixels within the limits, 1 also replaces those outside. */
int op=0;
/**
 * Defaults: pixels within 128 to 255 become 255, and with op 1 all other pixels become 0.
 */
int lowlimit=128, highlimit=255, invalue=255, outvalue=0;

@Override
public Object clone()
    { return super.clone(); }

/**
 * These shared defaults are loaded from saved parameters when the class initializes.
 */
private static ImageThresholdParms keeper=new ImageThresholdParms();
static {
    MuiParms.parmsListAndLoad(keeper);
    }
/**
 * The object itself is stored, not a copy, so the next getKeeperCopy clones whatever p holds then.
 */
public static void setKeeper(ImageThresholdParms p)
    { keeper=p; }
/**
 * Each dialog gets its own clone, so its edits stay private until setKeeper.
 */
public static ImageThresholdParms getKeeperCopy()
    { return (ImageThresholdParms)keeper.clone(); }
/**
 * Saving and loading work on the static keeper, not on this instance.
 */
@Override
public Object getParmsSaveee()
    { return keeper; }
@Override
public void setParmsSaveee(Object obj)
    { keeper=(ImageThresholdParms)obj; }
}
