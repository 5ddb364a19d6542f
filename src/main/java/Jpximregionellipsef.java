/**
 * Float ellipse region whose origin lives in originfx and originfy; no constructor here touches
 * the inherited integer origin.
 */
class Jpximregionellipsef extends Jpximregion implements Cloneable {
    float originfx;
    float originfy;
    float width;
    float height;
    float angle;

    public Jpximregionellipsef(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGELLIPSEF;
    }

    public Jpximregionellipsef(int dummy) {
        super(null);
        regiontype = PXIMREGELLIPSEF;
    }

    /**
     * iregiontype replaces PXIMREGELLIPSEF, and the other values are stored as given.
     */
    public Jpximregionellipsef(int iregiontype, float x, float y, float twidth, float theight, float tangle) {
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
