/**
 * Frame region with an integer origin, integer outer and inner widths and heights, and float outer
 * and inner angles, laid out like the annulus class.
 */
class Jpximregionframe extends Jpximregion implements Cloneable {
    int outerwidth;
    int outerheight;
    float outerangle;
    int innerwidth;
    int innerheight;
    float innerangle;

    public Jpximregionframe(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGFRAME;
    }

    public Jpximregionframe(int dummy) {
        super(null);
        regiontype = PXIMREGFRAME;
    }

    /**
     * Stores the values as given without comparing inner to outer sizes, and iregiontype replaces
     * PXIMREGFRAME.
     */
    public Jpximregionframe(int iregiontype, int x, int y, int touterwidth, int touterheight, float touterangle, int tinnerwidth, int tinnerheight, float tinnerangle) {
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
