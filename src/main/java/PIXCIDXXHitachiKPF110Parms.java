/**
 * Keeps sixteen-slot arrays of adjustment state and camera settings. The static keeper is passed
 * to MuiParms.parmsListAndLoad, then swapped for a fresh default instance if either array has
 * fewer than 16 entries; the save accessors read and replace that static keeper.
 */
class PIXCIDXXHitachiKPF110Parms extends MuiParms
                                 implements
                                     Cloneable {
    PIXCIDXXHitachiKPF110State[] adjstate =
        new PIXCIDXXHitachiKPF110State[16];
    HitachiKPF100Settings[] camstate =
        new HitachiKPF100Settings[16];
 
    public static PIXCIDXXHitachiKPF110Parms keeper =
        new PIXCIDXXHitachiKPF110Parms();
    static {
        MuiParms.parmsListAndLoad(keeper);
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16))
            keeper = new PIXCIDXXHitachiKPF110Parms();
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object x) {
        keeper = (PIXCIDXXHitachiKPF110Parms) x;
    }

}
