/**
 * Keeps sixteen-slot arrays of adjustment state, camera state and KxclibCamLinkSerialControlParms.
 * The static keeper is passed to MuiParms.parmsListAndLoad at class load and replaced by a fresh
 * default instance if any array then holds under 16 entries; getParmsSaveee and setParmsSaveee
 * read and replace that static keeper.
 */
class PIXCIDXXHitachiKPF520WCLParms extends MuiParms
                                 implements
                                     Cloneable {
    PIXCIDXXHitachiKPF520WCLState[] adjstate =
        new PIXCIDXXHitachiKPF520WCLState[16];
    HitachiKPF520WCLState[] camstate =
        new HitachiKPF520WCLState[16];
    KxclibCamLinkSerialControlParms[] camlinkparm =
        new KxclibCamLinkSerialControlParms[16];


    public static PIXCIDXXHitachiKPF520WCLParms keeper =
        new PIXCIDXXHitachiKPF520WCLParms();
    static {
        MuiParms.parmsListAndLoad(keeper);
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.camlinkparm.length < 16))
            keeper = new PIXCIDXXHitachiKPF520WCLParms();
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object x) {
        keeper = (PIXCIDXXHitachiKPF520WCLParms) x;
    }

}
