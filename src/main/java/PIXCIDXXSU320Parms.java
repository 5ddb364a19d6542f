/**
 * Holds, for unit indexes 0 to 15, the adjustment state, camera settings and RS232 parameters that
 * PIXCIDXXSU320Adjust2 clones out and stores back. The static keeper is loaded through
 * parmsListAndLoad when the class loads and is replaced by an empty one if any loaded array is
 * shorter than 16.
 */
class PIXCIDXXSU320Parms extends MuiParms
    implements Cloneable
{

    PIXCIDXXSU320Parms()
    {
        adjstate = new PIXCIDXXSU320State[16];
        camstate = new SensorsUnlimited320Settings[16];
        rs232parm = new RS232SerialControlParms[16];
    }

    public Object getParmsSaveee()
    {
        return keeper;
    }

    public void setParmsSaveee(Object obj)
    {
        keeper = (PIXCIDXXSU320Parms)obj;
    }

    PIXCIDXXSU320State adjstate[];
    SensorsUnlimited320Settings camstate[];
    RS232SerialControlParms rs232parm[];
    public static PIXCIDXXSU320Parms keeper;

    static 
    {
        keeper = new PIXCIDXXSU320Parms();
        MuiParms.parmsListAndLoad(keeper);
        if(keeper.adjstate.length < 16 || keeper.rs232parm.length < 16 || keeper.camstate.length < 16)
            keeper = new PIXCIDXXSU320Parms();
    }
}
