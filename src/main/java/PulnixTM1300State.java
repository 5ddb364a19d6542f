/*
 * Holds camera state values such as gain, A/D top and bottom, exposure, shutter mode and position,
 * freeze, fast dump, digital output and async. The generic equals and copy check the runtime type
 * and then pass to typed versions that cover every field listed here, then call the superclass.
 * equals returns false for any other state type, and copy throws IllegalArgumentException for one.
 */
import java.io.Serializable;

////////////////////////////////////////////////////////////////////////
//
//  class PulnixTM1300State
//
//      Pulnix TM-1300 state.
//
////////////////////////////////////////////////////////////////////////

class PulnixTM1300State extends CameraState implements Serializable {

    public double gain = 10;
    public double vtop = 3.2;
    public double vbot = 2.2;
    public double exposure = 100;
    public int shuttermode = 0x4D;
    public boolean freeze = false;
    public boolean fastdump = false;
    public int digitalout = 0x30;
    public int shutterpos = 0x30;
    public boolean async = false;

    public boolean equals( CameraState x ) {
        if (x instanceof PulnixTM1300State)
            return equals( (PulnixTM1300State) x );
        else
            return false;
    }

    public boolean equals( PulnixTM1300State x ) {

        // The doubles are compared with exact !=, so values that differ only by rounding count as
        // different, and a NaN field makes a state unequal even to itself; the superclass is
        // consulted only when all fields here match.
        if (gain!=x.gain || vtop!=x.vtop || vbot!=x.vbot)
            return false;
        else if (exposure!=x.exposure || shuttermode!=x.shuttermode)
            return false;
        else if (freeze!=x.freeze || digitalout!=x.digitalout)
            return false;
        else if (fastdump!=x.fastdump || async!=x.async)
            return false;
        else if (shutterpos!=x.shutterpos)
            return false;
        else
            return super.equals( x );
    }

    public void copy( CameraState s, CameraState d ) {
        if (s instanceof PulnixTM1300State && d instanceof PulnixTM1300State) {
            copy( (PulnixTM1300State) s, (PulnixTM1300State) d );
        }
        else throw new IllegalArgumentException();
    }

    public void copy( PulnixTM1300State s, PulnixTM1300State d ) {
        d.gain = s.gain;
        d.vtop = s.vtop;
        d.vbot = s.vbot;
        d.exposure = s.exposure;
        d.shuttermode = s.shuttermode;
        d.freeze = s.freeze;
        d.digitalout = s.digitalout;
        d.fastdump = s.fastdump;
        d.async = s.async;
        d.shutterpos = s.shutterpos;
        // Superclass fields are copied last, after every field declared in this class.
        super.copy( s, d );
    }
}
