/**
 * Polygon region with N vertices; the count constructor creates a separate Jpxy for each slot so
 * no two entries alias. clone builds a new array and fills it with each vertex's clone() result
 * instead of the original references.
 */
class Jpximregionpolygon extends Jpximregion implements Cloneable {
    int N;
    Jpxy[] vertex;

    public Jpximregionpolygon(Jpximage ip) {
        super(ip);
        regiontype = PXIMREGPOLYGON;
    }

    public Jpximregionpolygon(int n) {
        super(null);
        N = n;
        regiontype = PXIMREGPOLYGON;
        vertex = new Jpxy[n];
        for (int i = 0; i < n; i++)
            vertex[i] = new Jpxy();
    }

    /**
     * Calls the count constructor first so the vertices exist, then overwrites the PXIMREGPOLYGON
     * code with iregiontype.
     */
    public Jpximregionpolygon(int iregiontype, int x, int y, int nxy) {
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
            Jpximregionpolygon x;
            x = (Jpximregionpolygon) super.clone();
            x.vertex = vertex.clone();
            for (int i = 0; i < x.vertex.length; i++)
                x.vertex[i] = (Jpxy) vertex[i].clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
