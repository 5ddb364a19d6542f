/*
 * Describes one horizontal run of a region and copies it without sharing its coordinate object;
 * the no-argument constructor gives a run at (0,0) of length zero.
 */
import java.io.Serializable;

/**
 * One run of a scan list region: the run starts at coord and covers len pixels along x.
 */
class Jpximregscanlists implements Cloneable, Serializable {
    public Jpxy coord;
    public int len;

    public Jpximregscanlists() {
        coord = new Jpxy();
        len = 0;
    }

    /**
     * The copy gets its own coord, so changing one run leaves the other unchanged.
     */
    public Object clone() {
        try {
            Jpximregscanlists x;
            x = (Jpximregscanlists) super.clone();
            // Without this, the copy would share coord with the original.
            x.coord = (Jpxy) coord.clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
