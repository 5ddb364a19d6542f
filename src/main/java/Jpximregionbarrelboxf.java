/**
 * Float region that holds an origin, size, angle, aspect, an optics point, an integer order and
 * two coefficients, each stored without checks. The int constructor ignores its argument, and
 * clone relies on the base copy because every field is primitive.
 */
class Jpximregionbarrelboxf extends Jpximregion implements Cloneable {
    float originfx;
    float originfy;
    float width;
    float height;
    float angle;
    float aspect;
    float opticsx;
    float opticsy;
    int order;
    float coef0;
    float coef1;

    public Jpximregionbarrelboxf(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGBARRELBOXF;
    }

    public Jpximregionbarrelboxf(int dummy) {
        super(null);
        regiontype = PXIMREGBARRELBOXF;
    }

    /**
     * iregiontype replaces the PXIMREGBARRELBOXF default that the other two constructors set.
     */
    public Jpximregionbarrelboxf(int iregiontype, float x, float y, float twidth, float theight, float tangle, float taspect, float topticsx, float topticsy, int torder, float tcoef0, float tcoef1) {
        super(null);
        regiontype = iregiontype;
        originfx = x;
        originfy = y;
        width = twidth;
        height = theight;
        angle = tangle;
        aspect = taspect;
        opticsx = topticsx;
        opticsy = topticsy;
        order = torder;
        coef0 = tcoef0;
        coef1 = tcoef1;
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }
}
