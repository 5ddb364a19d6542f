/*
 * Holds the TM6760 camera's state without adding fields to PulnixClass1State, only setting
 * defaults of initmode 1 and scanMode 0x1e4, the 30 fps list value. Equality and copying check the
 * type and defer to the parent.
 */
import java.io.Serializable;

class PulnixTM6760State extends PulnixClass1State
    implements Serializable
{

    public PulnixTM6760State()
    {
        initmode = 1;
        scanMode = 0x1e4;
    }

    @Override
    public boolean equals(CameraState state)
    {
        if(state instanceof PulnixTM6760State)
        {
            return equals((PulnixTM6760State)state);
        } else
        {
            return false;
        }
    }

    public boolean equals(PulnixTM6760State state)
    {
        return super.equals(state);
    }

    @Override
    public void copy(CameraState from, CameraState to)
    {
        if((from instanceof PulnixTM6760State) && (to instanceof PulnixTM6760State))
        {
            copy((PulnixTM6760State)from, (PulnixTM6760State)to);
            return;
        } else
        {
            // Mixing this type with another state type is rejected rather than copied.
            throw new IllegalArgumentException();
        }
    }

    public void copy(PulnixTM6760State from, PulnixTM6760State to)
    {
        super.copy(from, to);
    }
}
