/**
 * Has the same fields as the barrel box class, and its image and int constructors also tag it
 * PXIMREGBARRELBOXF.
 */
class Jpximregionbarrelrectf extends Jpximregion implements Cloneable {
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

    public Jpximregionbarrelrectf(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGBARRELBOXF;
    }

    public Jpximregionbarrelrectf(int dummy) {
        super(null);
        regiontype = PXIMREGBARRELBOXF;
    }

    /**
     * Sets only the origin, size and angle; aspect, opticsx, opticsy, order, coef0 and coef1 stay
     * 0 until assigned directly.
     */
    public Jpximregionbarrelrectf(int iregiontype, float x, float y, float twidth, float theight, float tangle) {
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
