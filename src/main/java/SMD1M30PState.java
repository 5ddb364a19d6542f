/*
 * State variant that starts with gain 1.0 and offset 0.
 */
import java.io.Serializable;

class SMD1M30PState extends SMD1M30State implements Serializable
{
    public SMD1M30PState()
    {
        gain = 1.0;
        offset = 0;
    }

} // SMD1M30PState
