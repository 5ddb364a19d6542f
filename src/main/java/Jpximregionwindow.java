/**
 * Window region with an integer origin, width and height and no angle; the int constructor ignores
 * its argument, and the full one stores its values without checks.
 */
class Jpximregionwindow extends Jpximregion implements Cloneable {
    int width;
    int height;

    public Jpximregionwindow(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGWINDOW;
    }

    public Jpximregionwindow(int dummy) {
        super(null);
        regiontype = PXIMREGWINDOW;
    }

    public Jpximregionwindow(int iregiontype, int x, int y, int twidth, int theight) {
        super(null);
        regiontype = iregiontype;
        origin.x = x;
        origin.y = y;
        width = twidth;
        height = theight;
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }
}
