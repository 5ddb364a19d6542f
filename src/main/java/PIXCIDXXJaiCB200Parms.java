/**
 * Holds a single static keeper whose four arrays give 16 slots each of adjust, camera,
 * white-balance and serial-control settings. The static block passes keeper to
 * MuiParms.parmsListAndLoad, and getParmsSaveee and setParmsSaveee expose that shared object.
 */
class PIXCIDXXJaiCB200Parms extends MuiParms implements Cloneable {
    PIXCIDXXJaiCB200State[] adjstate = new PIXCIDXXJaiCB200State[16];
    JaiCB200State[] camstate = new JaiCB200State[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
        new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXJaiCB200Parms keeper = new PIXCIDXXJaiCB200Parms();

    static {
        MuiParms.parmsListAndLoad(keeper);

        // If any array is under 16 slots after the load, keeper is replaced by a new default
        // instance.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.wbparm.length < 16) ||
            (keeper.camlinkparm.length < 16)) {
            keeper = new PIXCIDXXJaiCB200Parms();
        }

    } // static

    public Object getParmsSaveee() { return keeper; }
    /**
     * The setter replaces the shared keeper, not just this instance.
     */
    public void setParmsSaveee(Object o) { keeper = (PIXCIDXXJaiCB200Parms) o; }

} // class
