/**
 * Holds the settings for a new image, with one static keeper instance that is loaded at class
 * initialization and exchanged with the save machinery. Dialogs edit clones of the keeper and then
 * hand their copy back through setKeeper.
 */
class ImageNewParms
extends MuiParms
implements Cloneable
{
    
    public Object clone() { //ImageNewParms
        ImageNewParms v = (ImageNewParms)super.clone();
        // Copies dim as well, so changing a clone's dimensions never alters the keeper's.
        v.dim = (Jpxy)this.dim.clone();
        return v;
    }
    
    Jpxy dim = new Jpxy(1024, 1024);
    int dimz = 1;
    int bits = 8;
    int hint = 1;
    int lutbits = 8;
    int luthint = 67;
    int lutmode = 1;
    double aspectratio = 1.0;
    double framerate = 1.0;
    int datatype =  'u';
    int endian = 0;
    int justified = 512;
    int makevorker = 1;
    int precision = 16;
    
    
    private static ImageNewParms    keeper = new ImageNewParms();
    /**
     * Runs once, when the class is loaded, filling the keeper before the first getKeeperCopy.
     */
    static
        { parmsListAndLoad(keeper); }

    public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object z) { keeper = (ImageNewParms)z; }

    public static void setKeeper(ImageNewParms k) { keeper = k; }
    public static ImageNewParms getKeeperCopy() { return (ImageNewParms)keeper.clone(); }
}
// EOF ImageNewParms.java
