/*
 * Adds one intensity level to the base camera state, with equals and copy extended to check and
 * carry that field before deferring to the base class.
 */
import java.io.Serializable;

class IntraluxDC1100State extends CameraState implements Serializable
{
    /**
     * The default 511 is the middle of the 0..1023 range the control allows.
     */
    public int level = 511;

    public boolean equals(CameraState other)
    {
        if (other instanceof IntraluxDC1100State) return equals((IntraluxDC1100State)other);
        else /*(!(other instanceof IntraluxDC1100State))*/ return false;
    }
        
    public boolean equals(IntraluxDC1100State s)
    {
        if
        (
               this.level  != s.level
        )
            return false;

        return super.equals(s);
    }

    public void copy(CameraState s1, CameraState s2)
    {
        // copy goes from s1 into s2, and both must be this type or an IllegalArgumentException is
        // thrown.
        if (s1 instanceof IntraluxDC1100State && s2 instanceof IntraluxDC1100State)
        {
            copy ((IntraluxDC1100State)s1, (IntraluxDC1100State)s2);
        }
        else throw new IllegalArgumentException();
    }
    
    public void copy(IntraluxDC1100State s1, IntraluxDC1100State s2)
    {
        s2.level = s1.level;

        super.copy(s1, s2);
    }
}
