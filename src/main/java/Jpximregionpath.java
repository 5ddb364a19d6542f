/**
 * Path region that holds N bytes in pathlist, and the count constructors set N to the array
 * length. clone copies that array, so it expects pathlist to be set, while the image constructor
 * leaves it null.
 */
class Jpximregionpath extends Jpximregion implements Cloneable {
    int N;
    Jpxy txy;
    byte[] pathlist;

    public Jpximregionpath(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGPATH;
    }

    /**
     * A negative n throws NegativeArraySizeException, and zero gives an empty pathlist.
     */
    public Jpximregionpath(int n) {
        super(null);
        N = n;
        regiontype = PXIMREGPATH;
        pathlist = new byte[n];
    }

    /**
     * Runs the count constructor first, then overwrites its type code.
     */
    public Jpximregionpath(int iregiontype, int x, int y, int nxy) {
        this(nxy);
        regiontype = iregiontype;
        origin.x = x;
        origin.y = y;
    }

    public Object clone() {
        try {
            // never taken; super.clone() declares no checked exception, so this lets the catch compile
            if (false) {
                throw (CloneNotSupportedException) null;
            }
            Jpximregionpath x;
            x = (Jpximregionpath) super.clone();
            x.pathlist = pathlist.clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
