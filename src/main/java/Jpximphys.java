/*
 * Holds six int fields; a shallow clone is a complete copy of them, and equals compares them field
 * by field.
 */
import java.io.Serializable;

class Jpximphys implements Cloneable, Serializable {
    int adrse;
    int adrso;
    int adrsx;
    int adrsupatita;
    int adrsi;
    int adrsy;

    public Object clone() {
        try {
            Jpximphys x;
            x = (Jpximphys) super.clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Overloads rather than overrides equals(Object), and a null argument throws
     * NullPointerException.
     */
    public boolean equals(Jpximphys c) {
        if (adrse == c.adrse && adrso == c.adrso && adrsx == c.adrsx && adrsupatita == c.adrsupatita && adrsi == c.adrsi && adrsy == c.adrsy) {
            return true;
        }
        return false;
    }
}
