/**
 * Float rectangle region that keeps its origin in originfx and originfy and leaves the inherited
 * integer origin unset; because toString is inherited, it shows only regiontype and that integer
 * origin, not these float fields.
 */
class Jpximregionrectanglef extends Jpximregion implements Cloneable {
    float originfx;
    float originfy;
    float width;
    float height;
    float angle;

    public Jpximregionrectanglef(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGRECTANGLEF;
    }

    public Jpximregionrectanglef(int dummy) {
        super(null);
        regiontype = PXIMREGRECTANGLEF;
    }

    public Jpximregionrectanglef(int iregiontype, float x, float y, float twidth, float theight, float tangle) {
        super(null);
        regiontype = iregiontype;
        originfx = x;
        originfy = y;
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
