/**
 * Ellipse region with the inherited integer origin, integer width and height, and a float angle;
 * clone needs only the base copy because all of its own fields are primitive.
 */
class Jpximregionellipse extends Jpximregion implements Cloneable {
    int width;
    int height;
    float angle;

    public Jpximregionellipse(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGELLIPSE;
    }

    public Jpximregionellipse(int dummy) {
        super(null);
        regiontype = PXIMREGELLIPSE;
    }

    public Jpximregionellipse(int iregiontype, int x, int y, int twidth, int theight, float tangle) {
        super(null);
        regiontype = iregiontype;
        origin.x = x;
        origin.y = y;
        width = twidth;
        height = theight;
        angle = tangle;
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }
}
