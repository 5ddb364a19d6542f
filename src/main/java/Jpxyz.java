/*
 * Plain mutable triple of ints with field-by-field equality, a shallow clone and a compact text
 * form.
 */
import java.io.Serializable;

/**
 * A triple of integer coordinates, x, y and z. The native peers take and fill it by these field
 * names.
 */
class Jpxyz implements Cloneable, Serializable {
    public int x;
    public int y;
    public int z;

    /***************************************************************
* Default constructor, all values are 0.
	***************************************************************/

    public Jpxyz() {
        // The int fields already start at 0, so this only makes the zero start explicit.
        x = y = z = 0;
    }

    /***************************************************************
* Constructor.
	***************************************************************/

    public Jpxyz(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /***************************************************************
* Return a textual representation of this class.
	***************************************************************/

    public String toString() {
        // Example: x=1, y=-2, z=3 gives "(1,-2,3)", with no spaces.
        return "(" + x + "," + y + "," + z + ")";
    }

    /***************************************************************
* Clone.
	***************************************************************/

    public Object clone() {
        try {
            // Object.clone copies the three ints, so the copy can change without affecting this
            // object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone does not throw and this branch is
            // never reached.
            throw new InternalError(); // "Can't happen".
        }
    }

    /***************************************************************
* Compare this object to another.
	***************************************************************/

    public boolean equals(Object that) {
        // instanceof is false for null, so equals(null) gives false; a subclass object with equal
        // fields also counts as equal.
        if (that instanceof Jpxyz) {
            Jpxyz it = (Jpxyz) that;
            return x == it.x && y == it.y && z == it.z;
        }
        return false;
    }
}
