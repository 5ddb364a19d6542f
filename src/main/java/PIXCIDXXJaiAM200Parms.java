/**
 * Keeps one static keeper with three 16-slot arrays and no white-balance array. The static block
 * passes keeper to MuiParms.parmsListAndLoad, and the accessors read or swap that shared instance.
 */
class PIXCIDXXJaiAM200Parms extends MuiParms implements Cloneable {
    PIXCIDXXJaiAM200State[] adjstate = new PIXCIDXXJaiAM200State[16];
    JaiAM200State[] camstate = new JaiAM200State[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];

    public static PIXCIDXXJaiAM200Parms keeper = new PIXCIDXXJaiAM200Parms();

    static {
        MuiParms.parmsListAndLoad(keeper);

        // Only the three arrays present are checked; if any is under 16 slots, keeper is rebuilt
        // with defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.camlinkparm.length < 16)) {
            keeper = new PIXCIDXXJaiAM200Parms();
        }

    } // static

    public Object getParmsSaveee() { return keeper; }
    /**
     * Any other type throws ClassCastException.
     */
    public void setParmsSaveee(Object o) { keeper = (PIXCIDXXJaiAM200Parms) o; }

} // class
