/*
 * Holds a single shutter rotary position on top of CameraState's fields. equals and copy check the
 * runtime type, handle shutter, then defer to the superclass. A mismatched type makes equals
 * return false and copy throw IllegalArgumentException.
 */
import java.io.Serializable;

/* package protected */ class PulnixTM1010Settings extends CameraState implements Serializable {
    int shutter = 0;

    public
    boolean equals (CameraState state) {
        if (state instanceof PulnixTM1010Settings)
            return equals ((PulnixTM1010Settings) state);
        else
            return false;
    }

    public
    boolean equals (PulnixTM1010Settings that) {
        if (this.shutter != that.shutter)
            return false;
        else
            return super.equals (that);
    }

    public
    void copy (CameraState from, CameraState to) {
        if ( from instanceof PulnixTM1010Settings &&
             to instanceof PulnixTM1010Settings )
            copy ((PulnixTM1010Settings) from, (PulnixTM1010Settings)to);
        else
            throw new IllegalArgumentException ();
    }

    public
    void copy (PulnixTM1010Settings from, PulnixTM1010Settings to) {
        to.shutter = from.shutter;
        super.copy (from, to);
    }
}
