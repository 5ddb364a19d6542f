/**
 * Shared storage for the 3100-series camera panels, holding 16 per-unit slots for adjustment
 * state, camera state, RS-232, Camera Link and COM serial parameters, and white balance settings,
 * loaded once into the static keeper through MuiParms.parmsListAndLoad.
 */
class PIXCIDXXDuncanTech3100Parms extends MuiParms implements Cloneable {

    PIXCIDXXDuncanTech3100State[] adjstate = new PIXCIDXXDuncanTech3100State[16];

    DuncanTech3100State[] camstate = new DuncanTech3100State[16];

    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

    KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];

    public static PIXCIDXXDuncanTech3100Parms keeper;
    static {
        keeper = new PIXCIDXXDuncanTech3100Parms();
        MuiParms.parmsListAndLoad(keeper);
        // All six arrays are indexed by unit, so if loaded data leaves any of them shorter than 16
        // slots, the whole loaded keeper is replaced with a fresh default instance.
        if (keeper.adjstate.length < 16
                || keeper.camstate.length < 16
                || keeper.rs232parm.length < 16
                || keeper.wbparm.length < 16
                || keeper.camlinkparm.length < 16
                || keeper.clserparm.length < 16) {
            keeper = new PIXCIDXXDuncanTech3100Parms();
        }
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object saveme) {
        keeper = (PIXCIDXXDuncanTech3100Parms) saveme;
    }
}
