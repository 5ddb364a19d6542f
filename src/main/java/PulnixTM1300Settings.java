/*
 * Holds the persistent switch settings, the shutter rotary position and the NRM/ASY value, on top
 * of CameraState. The generic equals and copy check the runtime type, then pass to typed versions
 * that handle both fields and then defer to the superclass.
 */
import java.io.Serializable;

////////////////////////////////////////////////////////////////////////
//
//  class PulnixTM1300Settings
//
//      Persistent Pulnix TM-1300 settings.
//
////////////////////////////////////////////////////////////////////////

class PulnixTM1300Settings extends CameraState implements Serializable {
    int shutter = 0;
    /**
     * The switch panel reads only 0x6E as NRM and writes 0x61 when ASY is chosen, so any other
     * value shows as ASY.
     */
    int nrm_asy = 0x6E;     // NRM

    public boolean equals( CameraState x ) {
        if (x instanceof PulnixTM1300Settings)
            return equals( (PulnixTM1300Settings) x );
        else
            return false;
    }

    public boolean equals( PulnixTM1300Settings x ) {
        if (shutter!=x.shutter || nrm_asy!=x.nrm_asy)
            return false;
        return super.equals( x );
    }

    public void copy( CameraState s, CameraState d ) {
        // Both objects must be this type, otherwise IllegalArgumentException is thrown and nothing
        // is copied.
        if (s instanceof PulnixTM1300Settings && d instanceof PulnixTM1300Settings) {
            copy( (PulnixTM1300Settings) s, (PulnixTM1300Settings) d );
        }
        else throw new IllegalArgumentException();
    }

    public void copy( PulnixTM1300Settings s, PulnixTM1300Settings d ) {
        d.shutter = s.shutter;
        d.nrm_asy = s.nrm_asy;
        super.copy( s, d );
    }

}
