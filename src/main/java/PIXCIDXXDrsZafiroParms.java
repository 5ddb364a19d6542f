/**
 * Shared storage for these camera adjustment panels, holding 16 per-unit slots for adjustment
 * state, camera state and link parameters, loaded once into the static keeper.
 */
class PIXCIDXXDrsZafiroParms extends MuiParms implements Cloneable {

    PIXCIDXXDrsZafiroState[] adjstate = new PIXCIDXXDrsZafiroState[16];

    DrsZafiroState[] camstate = new DrsZafiroState[16];

    KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];

    public static PIXCIDXXDrsZafiroParms keeper;
    static {
        keeper = new PIXCIDXXDrsZafiroParms();
        MuiParms.parmsListAndLoad(keeper);
        // Loaded data with any array shorter than 16 slots is discarded in favor of a fresh
        // default instance.
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.camlinkparm.length < 16) {
            keeper = new PIXCIDXXDrsZafiroParms();
        }
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object saveme) {
        keeper = (PIXCIDXXDrsZafiroParms) saveme;
    }
}
