/**
 * Keeps a single static keeper whose adjust, camera, serial-control and white-balance arrays have
 * 16 slots each. The static block passes keeper to MuiParms.parmsListAndLoad, and the accessor
 * pair reads or replaces that shared object.
 */
class PIXCIDXXIsviICX29Parms extends MuiParms implements Cloneable {
    PIXCIDXXIsviICX29State[] adjstate = new PIXCIDXXIsviICX29State[16];
    IsviICX29State[] camstate = new IsviICX29State[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
        new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXIsviICX29Parms keeper = new PIXCIDXXIsviICX29Parms();

    static {
        MuiParms.parmsListAndLoad(keeper);

        // Because of the short-circuit ||, the first array found under 16 slots is enough to
        // rebuild keeper with defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.wbparm.length < 16)) {
            keeper = new PIXCIDXXIsviICX29Parms();
        }

    } // static

    public Object getParmsSaveee() { return keeper; }
    /**
     * Replacing keeper affects every later caller of getParmsSaveee.
     */
    public void setParmsSaveee(Object o) { keeper = (PIXCIDXXIsviICX29Parms) o; }

} // class
