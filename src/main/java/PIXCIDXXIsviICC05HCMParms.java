/**
 * Owns four 16-slot arrays, one entry per slot, and keeps a single static keeper instance. The
 * static block passes keeper to MuiParms.parmsListAndLoad, and getParmsSaveee and setParmsSaveee
 * read and replace that shared keeper.
 */
class PIXCIDXXIsviICC05HCMParms extends MuiParms implements Cloneable {
    /**
     * Each array starts with 16 null elements, which stay null until something stores an entry.
     */
    PIXCIDXXIsviICC05HCMState[] adjstate = new PIXCIDXXIsviICC05HCMState[16];
    IsviICC05HCMState[] camstate = new IsviICC05HCMState[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
        new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXIsviICC05HCMParms keeper = new PIXCIDXXIsviICC05HCMParms();

    static {
        MuiParms.parmsListAndLoad(keeper);

        // The check runs after the load, so an instance with any array shorter than 16 is thrown
        // away in favour of new defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.wbparm.length < 16)) {
            keeper = new PIXCIDXXIsviICC05HCMParms();
        }

    } // static

    public Object getParmsSaveee() { return keeper; }
    /**
     * The cast fails with ClassCastException for any other type.
     */
    public void setParmsSaveee(Object o) { keeper = (PIXCIDXXIsviICC05HCMParms) o; }

} // class
