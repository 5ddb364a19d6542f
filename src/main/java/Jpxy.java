/*
 * Stores a mutable point with integer x and y. It prints as "(x,y)", clones field by field, and is
 * equal to any other Jpxy with the same x and y.
 */
import java.io.Serializable;

/**
 * A pair of integer coordinates, x and y. The native peers take and fill it by these field names.
 */
class Jpxy implements Cloneable, Serializable {
    public int x;
    public int y;

    /***************************************************************
* Default constructor, all values are 0.
	***************************************************************/

    public Jpxy() {
        x = y = 0;
    }

    /***************************************************************
* Constructor.
	***************************************************************/

    public Jpxy(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /***************************************************************
* Return a textual representation of this class.
	***************************************************************/

    public String toString() {
        // For example, Jpxy(3,-1) prints as "(3,-1)".
        return "(" + x + "," + y + ")";
    }

    /***************************************************************
* Clone.
	***************************************************************/

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // "Can't happen".
        }
    }

    /***************************************************************
* Compare this object to another.
	***************************************************************/

    public boolean equals(Object that) {
        // Anything that is not a Jpxy, including null, is unequal, since instanceof is false for
        // null.
        if (that instanceof Jpxy) {
            Jpxy it = (Jpxy) that;
            return x == it.x && y == it.y;
        }
        return false;
    }
}
