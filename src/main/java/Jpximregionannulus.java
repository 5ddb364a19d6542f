/**
 * Annulus region with an integer origin, integer outer and inner widths and heights, and float
 * angles; the int constructor ignores its argument and keeps no image.
 */
class Jpximregionannulus extends Jpximregion implements Cloneable {
    int outerwidth;
    int outerheight;
    float outerangle;
    int innerwidth;
    int innerheight;
    float innerangle;

    public Jpximregionannulus(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGANNULUS;
    }

    public Jpximregionannulus(int dummy) {
        super(null);
        regiontype = PXIMREGANNULUS;
    }

    /**
     * iregiontype replaces the PXIMREGANNULUS default, so callers may store any code here.
     */
    public Jpximregionannulus(int iregiontype, int x, int y, int touterwidth, int touterheight, float touterangle, int tinnerwidth, int tinnerheight, float tinnerangle) {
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
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }
}
