/**
 * Keeps one shared static instance whose four arrays each hold 16 per-slot entries. The static
 * block hands that instance to MuiParms.parmsListAndLoad, and the getter and setter work on the
 * shared keeper rather than on this object.
 */
class PIXCIDXXIsviIC15HFMParms extends MuiParms implements Cloneable {
    PIXCIDXXIsviIC15HFMState[] adjstate = new PIXCIDXXIsviIC15HFMState[16];
    IsviIC15HFMState[] camstate = new IsviIC15HFMState[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
        new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXIsviIC15HFMParms keeper = new PIXCIDXXIsviIC15HFMParms();

    static {
        // keeper is already built here, because its field initializer comes earlier in the text
        // and static initializers run in textual order.
        MuiParms.parmsListAndLoad(keeper);

        // If any array ends up with fewer than 16 slots, a fresh default instance replaces keeper.
        // That replacement is not passed through parmsListAndLoad again.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.wbparm.length < 16)) {
            keeper = new PIXCIDXXIsviIC15HFMParms();
        }

    } // static

    public Object getParmsSaveee() { return keeper; }
    /**
     * An argument of another type throws ClassCastException, while null is accepted and leaves
     * keeper null.
     */
    public void setParmsSaveee(Object o) { keeper = (PIXCIDXXIsviIC15HFMParms) o; }

} // class
