/**
 * Groups per-slot adjustment, camera, serial-control and white-balance settings for one camera
 * model. It keeps one shared static instance, which class loading fills through
 * MuiParms.parmsListAndLoad and which the accessor pair reads and replaces.
 */
class PIXCIDXXPulnixTM1020Parms extends MuiParms implements Cloneable {

    /**
     * All six arrays hold 16 slots. The static block only keeps a loaded copy whose arrays are at
     * least this long.
     */
    PIXCIDXXPulnixTM1020State[] adjstate = new PIXCIDXXPulnixTM1020State[16];
    PulnixTM1020State[] camstate = new PulnixTM1020State[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
    CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

    public Object getParmsSaveee()
    { return keeper; }

    /**
     * Replaces the shared static instance, not this object's fields. An argument of another type
     * throws ClassCastException.
     */
    public void setParmsSaveee(Object o)
    { keeper = (PIXCIDXXPulnixTM1020Parms) o; }

    public static PIXCIDXXPulnixTM1020Parms keeper;

    static {
    keeper = new PIXCIDXXPulnixTM1020Parms();
    MuiParms.parmsListAndLoad(keeper);
    // Falling back builds fresh defaults, dropping everything the load produced.
    if (keeper.adjstate.length < 16 || 
        keeper.camstate.length < 16 || 
        keeper.rs232parm.length < 16 ||
        keeper.wbparm.length < 16 ||
        keeper.camlinkparm.length < 16 ||
        keeper.clserparm.length < 16)
        keeper = new PIXCIDXXPulnixTM1020Parms();
    }
}
