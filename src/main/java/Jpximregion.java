/**
 * Base for the region classes: a region holds an optional image, an integer origin and a
 * regiontype code from the constants below, and each subclass's constructors store their own code
 * and shape fields. clone gives the copy image.clone() when an image is present, plus a cloned
 * origin. Because this clone catches CloneNotSupportedException itself, subclasses call
 * super.clone() with no try block and rely on it for their primitive fields.
 */
class Jpximregion implements Cloneable {
    static final int PXIMREGWIND = 0;
    static final int PXIMREGELLIPSE = 1;
    static final int PXIMREGRECTANGLE = 2;
    static final int PXIMREGPOLYGON = 3;
    static final int PXIMREGPOLYGONX = 4;
    static final int PXIMREGSCANLIST = 5;
    static final int PXIMREGPATH = 6;
    static final int PXIMREGSCANLISTB = 7;
    static final int PXIMREGPOLYLINE = 8;
    static final int PXIMREGANNULUS = 9;
    static final int PXIMREGANNULUSARC = 10;
    static final int PXIMREGFRAME = 11;
    static final int PXIMREGWINDOW = 12;
    /**
     * 256 lies above every shape code here (0 to 20), so it cannot collide with them.
     */
    static final int PXIMREGNEGATIVE = 256;
    static final int PXIMREGELLIPSEF = 13;
    static final int PXIMREGRECTANGLEF = 14;
    static final int PXIMREGPOLYGONF = 15;
    static final int PXIMREGPOLYGONXF = 16;
    static final int PXIMREGANNULUSF = 17;
    static final int PXIMREGANNULUSARCF = 18;
    static final int PXIMREGFRAMEF = 19;
    static final int PXIMREGBARRELBOXF = 20;
    Jpximage image = null;
    /**
     * The default 0 equals PXIMREGWIND.
     */
    int regiontype = 0;
    Jpxy origin = new Jpxy();

    public Jpximregion(Jpximage ip) {
        super();
        image = ip;
    }

    public Object clone() {
        try {
            Jpximregion x;
            x = (Jpximregion) super.clone();
            x.image = image != null ? (Jpximage) image.clone() : null;
            x.origin = (Jpxy) origin.clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Skips the call when no image is set.
     */
    public synchronized void destruct() {
        if (image != null) {
            image.destruct();
        }
    }

    public String toString() {
        String s;
        s = "regiontype=" + regiontype + ",origin.x=" + origin.x + ",origin.y=" + origin.y;
        return s;
    }
}
