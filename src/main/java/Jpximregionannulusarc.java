/**
 * Annulus-arc region: the annulus fields plus the float values starta and enda. Its image
 * constructor and its int constructor only fix the type to PXIMREGANNULUSARC, and the int argument
 * goes unused.
 */
class Jpximregionannulusarc extends Jpximregion implements Cloneable {
    int outerwidth;
    int outerheight;
    float outerangle;
    int innerwidth;
    int innerheight;
    float innerangle;
    float starta;
    float enda;

    public Jpximregionannulusarc(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGANNULUSARC;
    }

    public Jpximregionannulusarc(int dummy) {
        super(null);
        regiontype = PXIMREGANNULUSARC;
    }

    /**
     * Stores each argument as given with no range checks, and iregiontype replaces the default
     * code.
     */
    public Jpximregionannulusarc(int iregiontype, int x, int y, int touterwidth, int touterheight, float touterangle, int tinnerwidth, int tinnerheight, float tinnerangle, float tstarta, float tenda) {
        super(null);
        regiontype = iregiontype;
        origin.x = x;
        origin.y = y;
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
}
