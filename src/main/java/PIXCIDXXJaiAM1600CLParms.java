/**
 * Shares one static keeper holding four 16-slot arrays of per-slot state. The static block passes
 * keeper through MuiParms.parmsListAndLoad, and the getter and setter operate on that static
 * object, not on the receiver.
 */
class PIXCIDXXJaiAM1600CLParms extends MuiParms implements Cloneable {
    PIXCIDXXJaiAM1600CLState[] adjstate = new PIXCIDXXJaiAM1600CLState[16];
    JaiAM1600CLState[] camstate = new JaiAM1600CLState[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
        new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXJaiAM1600CLParms keeper = new PIXCIDXXJaiAM1600CLParms();

    static {
        MuiParms.parmsListAndLoad(keeper);

        // This checks the same four arrays as the other parms classes in a different order. With
        // ||, the order does not change the outcome: any array under 16 slots triggers new
        // defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.wbparm.length < 16) ||
            (keeper.camlinkparm.length < 16)) {
            keeper = new PIXCIDXXJaiAM1600CLParms();
        }

    } // static

    public Object getParmsSaveee() { return keeper; }
    /**
     * A null argument is accepted by the cast, and any other type throws ClassCastException.
     */
    public void setParmsSaveee(Object o) { keeper = (PIXCIDXXJaiAM1600CLParms) o; }

} // class
