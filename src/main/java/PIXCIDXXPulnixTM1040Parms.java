/**
 * Follows the same shared-instance pattern as the TM1020 parameters, but with only adjustment,
 * camera and RS232 arrays. Class loading fills one static keeper, which reverts to fresh 16-slot
 * defaults if any loaded array is shorter.
 */
class PIXCIDXXPulnixTM1040Parms extends MuiParms implements Cloneable {

    PIXCIDXXPulnixTM1040State[] adjstate = new PIXCIDXXPulnixTM1040State[16];
    PulnixTM1040State[] camstate = new PulnixTM1040State[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

    public Object getParmsSaveee()
    { return keeper; }

    public void setParmsSaveee(Object o)
    { keeper = (PIXCIDXXPulnixTM1040Parms) o; }

    public static PIXCIDXXPulnixTM1040Parms keeper;

    static {
    keeper = new PIXCIDXXPulnixTM1040Parms();
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16 ||
        keeper.camstate.length < 16 ||
        keeper.rs232parm.length < 16)
        keeper = new PIXCIDXXPulnixTM1040Parms();
    }
}
