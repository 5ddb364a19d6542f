/*
 * Holds five picture adjustment values, which clone copies and equals compares field by field.
 */
import java.io.Serializable;

class Kxcsv2mode implements Cloneable, Serializable {
    byte  brightness;
    byte  hue;
    short lumagain;
    short chromaUgain;
    short chromaVgain;

    @Override
    public Object clone() {
        try {
            return (Kxcsv2mode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    /**
     * Overloads rather than overrides equals(Object), so calls typed as Object still compare by
     * identity; a null argument throws NullPointerException.
     */
    public boolean equals(Kxcsv2mode o) {
        if (o.brightness != brightness
        || o.hue != hue
        || o.lumagain != lumagain
        || o.chromaUgain != chromaUgain
        || o.chromaVgain != chromaVgain
        ) {
            return false;
        }
        return true;
    }
}
