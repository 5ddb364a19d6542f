/**
 * Float annulus-arc region that keeps its origin in originfx and originfy; no constructor here
 * writes the inherited integer origin. clone relies on the base copy, which already covers these
 * fields because they are primitives. toString appends every float field to the base text.
 */
class Jpximregionannulusarcf extends Jpximregion implements Cloneable {
    float originfx;
    float originfy;
    float outerwidth;
    float outerheight;
    float outerangle;
    float innerwidth;
    float innerheight;
    float innerangle;
    float starta;
    float enda;

    public Jpximregionannulusarcf(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGANNULUSARCF;
    }

    public Jpximregionannulusarcf(int dummy) {
        super(null);
        regiontype = PXIMREGANNULUSARCF;
    }

    /**
     * No bounds or ordering checks are made, so starta may exceed enda and sizes may be negative;
     * each value is kept exactly as passed.
     */
    public Jpximregionannulusarcf(int iregiontype, float x, float y, float touterwidth, float touterheight, float touterangle, float tinnerwidth, float tinnerheight, float tinnerangle, float tstarta, float tenda) {
        super(null);
        regiontype = iregiontype;
        originfx = x;
        originfy = y;
        outerwidth = touterwidth;
        outerheight = touterheight;
        outerangle = touterangle;
        innerwidth = tinnerwidth;
        innerheight = tinnerheight;
        innerangle = tinnerangle;
        starta = tstarta;
        enda = tenda;
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }

    public String toString() {
        String s;
        s = super.toString() + ",originfx=" + originfx + ",originfy=" + originfy + ",outerwidth=" + outerwidth + ",outerheight=" + outerheight + ",outerangle=" + outerangle + ",innerwidth=" + innerwidth + ",innerheight=" + innerheight + ",innerangle=" + innerangle + ",starta=" + starta + ",enda=" + enda;
        return s;
    }
}
