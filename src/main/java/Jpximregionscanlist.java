/**
 * Scan-list region of N entries; the count constructor gives every entry its own Jpximregscanlists
 * with a new Jpxy in coord.
 */
class Jpximregionscanlist extends Jpximregion implements Cloneable {
    int N;
    Jpximregscanlists[] scanlist;

    public Jpximregionscanlist(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGSCANLIST;
    }

    public Jpximregionscanlist(int n) {
        super(null);
        N = n;
        regiontype = PXIMREGSCANLIST;
        scanlist = new Jpximregscanlists[n];
        for (int i = 0; i < n; i++) {
            scanlist[i] = new Jpximregscanlists();
            scanlist[i].coord = new Jpxy();
        }
    }

    /**
     * Runs the count constructor, then replaces the type code.
     */
    public Jpximregionscanlist(int iregiontype, int x, int y, int nxy) {
        this(nxy);
        regiontype = iregiontype;
        origin.x = x;
        origin.y = y;
    }

    /**
     * Only the array is copied: the clone's entries are the same Jpximregscanlists objects as this
     * one's, so a change to an entry or to its coord shows in both.
     */
    public Object clone() {
        try {
            // never taken; super.clone() declares no checked exception, so this lets the catch compile
            if (false) {
                throw (CloneNotSupportedException) null;
            }
            Jpximregionscanlist x;
            x = (Jpximregionscanlist) super.clone();
            x.scanlist = scanlist.clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
