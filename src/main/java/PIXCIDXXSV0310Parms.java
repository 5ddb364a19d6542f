/**
 * Holds, for unit indexes 0 to 15, adjustment state, camera state, serial-control and
 * white-balance parameters in the static keeper. The keeper is loaded through parmsListAndLoad
 * when the class loads and is replaced by an empty one if any loaded array is shorter than 16.
 */
class PIXCIDXXSV0310Parms extends MuiParms
    implements Cloneable
{

    PIXCIDXXSV0310Parms()
    {
        adjstate = new PIXCIDXXSV0310State[16];
        camstate = new SiliconVideo0310State[16];
        i2cparm = new SerialControlParms[16];
        wbparm = new PIXCIDXXWhiteBalanceParms[16];
    }

    public Object getParmsSaveee()
    {
        return keeper;
    }

    public void setParmsSaveee(Object obj)
    {
        keeper = (PIXCIDXXSV0310Parms)obj;
    }

    PIXCIDXXSV0310State adjstate[];
    SiliconVideo0310State camstate[];
    SerialControlParms i2cparm[];
    PIXCIDXXWhiteBalanceParms wbparm[];
    public static PIXCIDXXSV0310Parms keeper;

    static 
    {
        keeper = new PIXCIDXXSV0310Parms();
        MuiParms.parmsListAndLoad(keeper);
        if(keeper.adjstate.length < 16 || keeper.camstate.length < 16 || keeper.i2cparm.length < 16 || keeper.wbparm.length < 16)
            keeper = new PIXCIDXXSV0310Parms();
    }
}
