/**
 * Keeps sixteen-slot arrays of adjustment state, camera state, RS232SerialControlParms,
 * KxclibCamLinkSerialControlParms and CamLinkCOMSerialControlParms, with each slot null until
 * filled. The static keeper is built at class load and passed to MuiParms.parmsListAndLoad before
 * the length check, so the check sees whatever that call left in the arrays. getParmsSaveee
 * returns the static keeper; setParmsSaveee replaces it by casting its argument, so an object of
 * another type throws ClassCastException.
 */
class PIXCIDXXHitachiKPF120Parms extends MuiParms
                                 implements
                                     Cloneable {
    PIXCIDXXHitachiKPF120State[] adjstate = new PIXCIDXXHitachiKPF120State[16];
    HitachiKPF120State[] camstate = new HitachiKPF120State[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
    CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

    public static PIXCIDXXHitachiKPF120Parms keeper =
                                     new PIXCIDXXHitachiKPF120Parms();
    static {
        MuiParms.parmsListAndLoad(keeper);
        // All five arrays must hold 16 entries; if any loaded one is shorter, the whole keeper
        // reverts to fresh defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.rs232parm.length < 16) ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.clserparm.length < 16))
            keeper = new PIXCIDXXHitachiKPF120Parms();
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object x) {
        keeper = (PIXCIDXXHitachiKPF120Parms) x;
    }

}
