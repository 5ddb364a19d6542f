/**
 * Keeps sixteen-slot arrays of adjustment state, camera state, three serial control parameter
 * types and white balance parameters, with each slot null until filled. At class load the static
 * keeper is passed to MuiParms.parmsListAndLoad and then checked, falling back to a fresh default
 * instance if needed. Both save accessors work on that static keeper rather than on the instance
 * they are called on; setParmsSaveee casts its argument, so another type throws
 * ClassCastException, while null is stored as is.
 */
class PIXCIDXXHitachiKPF200SCLParms extends MuiParms
                                 implements
                                     Cloneable {
    PIXCIDXXHitachiKPF200SCLState[] adjstate =
        new PIXCIDXXHitachiKPF200SCLState[16];
    HitachiKPF200SCLState[] camstate =
        new HitachiKPF200SCLState[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms[] wbparm =
        new PIXCIDXXWhiteBalanceParms[16];   

    public static PIXCIDXXHitachiKPF200SCLParms keeper =
        new PIXCIDXXHitachiKPF200SCLParms();
    static {
        MuiParms.parmsListAndLoad(keeper);
        // The check covers wbparm too: any of the six arrays under 16 entries after loading
        // replaces the whole keeper with fresh defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.wbparm.length < 16) ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.rs232parm.length < 16) ||
            (keeper.clserparm.length < 16))
            keeper = new PIXCIDXXHitachiKPF200SCLParms();
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object x) {
        keeper = (PIXCIDXXHitachiKPF200SCLParms) x;
    }

}
