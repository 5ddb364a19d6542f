/**
 * Float frame region with its origin in originfx and originfy; the inherited integer origin is
 * never set here.
 */
class Jpximregionframef extends Jpximregion implements Cloneable {
    float originfx;
    float originfy;
    float outerwidth;
    float outerheight;
    float outerangle;
    float innerwidth;
    float innerheight;
    float innerangle;

    public Jpximregionframef(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGFRAMEF;
    }

    public Jpximregionframef(int dummy) {
        super(null);
        regiontype = PXIMREGFRAMEF;
    }

    /**
     * The widths come in as int and widen to float, so a value such as 16,777,217 becomes
     * 16,777,216; iregiontype replaces PXIMREGFRAMEF.
     */
    public Jpximregionframef(int iregiontype, float x, float y, int touterwidth, float touterheight, float touterangle, int tinnerwidth, float tinnerheight, float tinnerangle) {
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
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }
}
