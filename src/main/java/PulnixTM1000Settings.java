/*
 * Holds a rotary switch position and three two-way switch codes on top of CameraState's fields.
 * equals and copy first check the runtime type, then compare or assign these four fields, then
 * defer to CameraState for the inherited ones.
 */
import java.io.Serializable;

/* package protected */ class PulnixTM1000Settings extends CameraState implements Serializable {
    /**
     * shutter is a rotary position, while the other three hold the code values that
     * PulnixTM1000Switches writes, such as 110 or 97 for nrm_asy.
     */
    int shutter = 0;
    int nrm_asy = 110;
    int dsp_nsp = 110;
    int int_non = 105;

    public
    boolean equals (CameraState state) {
        if (state instanceof PulnixTM1000Settings)
            return equals ((PulnixTM1000Settings) state);
        else
            return false;
    }

    public
    boolean equals (PulnixTM1000Settings that) {
        // Compare with this
        if( this.shutter == that.shutter &&
            this.nrm_asy == that.nrm_asy &&
            this.dsp_nsp == that.dsp_nsp &&
            this.int_non == that.int_non )
            return super.equals (that);
        else
            return false;
    }

    public
    void copy (CameraState from, CameraState to) {
        if ( from instanceof PulnixTM1000Settings  &&
             to instanceof PulnixTM1000Settings )
            copy ((PulnixTM1000Settings) from, (PulnixTM1000Settings)to);
        else
            throw new IllegalArgumentException ();
    }

    public
    void copy (PulnixTM1000Settings from, PulnixTM1000Settings to) {
        to.shutter = from.shutter;
        to.nrm_asy = from.nrm_asy;
        to.dsp_nsp = from.dsp_nsp;
        to.int_non = from.int_non;
        super.copy (from, to);
    }
}
