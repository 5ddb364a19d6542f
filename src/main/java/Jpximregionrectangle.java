/**
 * Rectangle region with an integer origin, width and height and a float angle; toString adds those
 * three fields to the base text, e.g. ",width=10,height=20,angle=0.5" for width 10, height 20 and
 * angle 0.5f.
 */
class Jpximregionrectangle extends Jpximregion implements Cloneable {
    int width;
    int height;
    float angle;

    public Jpximregionrectangle(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGRECTANGLE;
    }

    public Jpximregionrectangle(int dummy) {
        super(null);
        regiontype = PXIMREGRECTANGLE;
    }

    public Jpximregionrectangle(int iregiontype, int x, int y, int twidth, int theight, float tangle) {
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

    public String toString() {
        String s;
        s = super.toString() + ",width=" + width + ",height=" + height + ",angle=" + angle;
        return s;
    }
}
