/**
 * Region with no shape fields of its own, tagged PXIMREGWIND (0), that uses the base clone.
 */
class Jpximregionwind extends Jpximregion implements Cloneable {
    public Jpximregionwind(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGWIND;
    }

    public Object clone() {
        Object x;
        x = super.clone();
        return x;
    }
}
