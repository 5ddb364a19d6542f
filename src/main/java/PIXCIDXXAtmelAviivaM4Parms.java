/**
 * Holds settings for up to 16 units in parallel arrays: capture-adjust state, camera state and
 * three kinds of serial control parameters. One static instance, keeper, is built and passed to
 * MuiParms.parmsListAndLoad during class initialization. The get/set saveee pair reads and
 * replaces that static instance, not the receiver.
 */
class PIXCIDXXAtmelAviivaM4Parms extends MuiParms implements Cloneable {
    // Try to account for an array size change or total incompatibility.
    PIXCIDXXAtmelAviivaM4State[] adjstate = new PIXCIDXXAtmelAviivaM4State[16];
    AtmelAviivaM4State[] camstate = new AtmelAviivaM4State[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
    public static PIXCIDXXAtmelAviivaM4Parms keeper = new PIXCIDXXAtmelAviivaM4Parms();
    static {MuiParms.parmsListAndLoad(keeper);
        // A single short array, even one of the five, throws away the whole loaded object for
        // defaults rather than padding it.
        if (keeper.adjstate.length < 16 ||
            keeper.camstate.length < 16 ||
            keeper.camlinkparm.length < 16 ||
            keeper.rs232parm.length < 16 ||
            keeper.clserparm.length < 16
            )
            {keeper = new PIXCIDXXAtmelAviivaM4Parms();}; }

    public Object getParmsSaveee() {return keeper;}
    public void setParmsSaveee(Object in) {
        // Any other type throws ClassCastException and leaves keeper unchanged.
        PIXCIDXXAtmelAviivaM4Parms.keeper = (PIXCIDXXAtmelAviivaM4Parms) in;
        return;
    }
    };
