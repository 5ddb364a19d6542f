/**
 * Keeps six parallel arrays of 16 entries per unit: capture-adjust state, camera state,
 * white-balance parameters and three kinds of serial control parameters. A static keeper instance
 * is handed to MuiParms.parmsListAndLoad when the class loads, then checked. The saveee accessors
 * read or swap that static instance whatever the receiver is.
 */
class PIXCIDXXAtmelAviivaParms extends MuiParms implements Cloneable {
    // Try to account for an array size change or total incompatibility.
    PIXCIDXXAtmelAviivaState[] adjstate = new PIXCIDXXAtmelAviivaState[16];
    AtmelAviivaState[] camstate = new AtmelAviivaState[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
    public static PIXCIDXXAtmelAviivaParms keeper = new PIXCIDXXAtmelAviivaParms();
    static {MuiParms.parmsListAndLoad(keeper);
        // The check includes wbparm, so an object loaded without 16 white-balance entries also
        // falls back to a fresh default instance.
        if (keeper.adjstate.length < 16 ||
            keeper.camstate.length < 16 ||
            keeper.wbparm.length < 16 ||
            keeper.camlinkparm.length < 16 ||
            keeper.rs232parm.length < 16 ||
            keeper.clserparm.length < 16
            )
            {keeper = new PIXCIDXXAtmelAviivaParms();}; }

    public Object getParmsSaveee() {return keeper;}
    public void setParmsSaveee(Object in) {
        // A cast to the wrong type throws ClassCastException and leaves keeper as it was.
        PIXCIDXXAtmelAviivaParms.keeper = (PIXCIDXXAtmelAviivaParms) in;
        return;
    }
    };
