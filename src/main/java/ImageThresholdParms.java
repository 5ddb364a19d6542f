/**
 * Settings of the threshold commands of the image viewer (Threshold, Src+Dst Threshold and
 * Sequence Threshold), kept by ImageViewer1Parms.
 */
class ImageThresholdParms
extends ImageModifyParms
implements Cloneable
{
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
@Override
public Object getParmsSaveee()
    { return keeper; }
@Override
public void setParmsSaveee(Object obj)
    { keeper=(ImageThresholdParms)obj; }
}
