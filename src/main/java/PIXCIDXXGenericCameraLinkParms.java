/**
 * Holds six 16-slot arrays of per-unit settings, one for each state and parameter type. One shared
 * static instance, keeper, is created and loaded when the class initialises. The get/set pair
 * hands that instance to the save code and lets it be replaced.
 */
class PIXCIDXXGenericCameraLinkParms extends MuiParms implements Cloneable {
    PIXCIDXXGenericCameraLinkState[] adjstate =
            new PIXCIDXXGenericCameraLinkState[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
            new KxclibCamLinkSerialControlParms[16];
    CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
            new PIXCIDXXWhiteBalanceParms[16];
    PIXCIDXXACEParms[] aceparm =
            new PIXCIDXXACEParms[16];

    public static PIXCIDXXGenericCameraLinkParms
            keeper = new PIXCIDXXGenericCameraLinkParms();

    static {
        parmsListAndLoad(keeper);
        // If any one of the six arrays is shorter than 16, the whole loaded object is thrown away,
        // not only that array, so the six arrays always keep the same length.
        if (keeper.adjstate.length < 16
                || keeper.rs232parm.length < 16
                || keeper.wbparm.length < 16
                || keeper.camlinkparm.length < 16
                || keeper.aceparm.length < 16
                || keeper.clserparm.length < 16) {
            keeper = new PIXCIDXXGenericCameraLinkParms();
        } // loaded arrays are too short, start over with defaults
    }

    /**
     * This getter and setParmsSaveee both work on the static keeper, so replacing it affects every
     * user of the shared instance.
     */
    @Override
    public Object getParmsSaveee() {
        return keeper;
    }

    @Override
    public void setParmsSaveee(Object saveee) {
        // The unchecked cast throws ClassCastException when given any other type.
        keeper = (PIXCIDXXGenericCameraLinkParms) saveee;
    }
}
