/**
 * Keeps sixteen-slot arrays of adjustment state, camera state and RS232 settings, with every slot
 * null until filled. The static keeper goes through MuiParms.parmsListAndLoad and is replaced by a
 * fresh instance if any array then holds under 16 entries; both save accessors use that static
 * keeper.
 */
class PIXCIDXXHitachiKPF102Parms extends MuiParms
                                 implements
                                     Cloneable {
    PIXCIDXXHitachiKPF102State[] adjstate = new PIXCIDXXHitachiKPF102State[16];
    HitachiKPF102State[] camstate = new HitachiKPF102State[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

    public static PIXCIDXXHitachiKPF102Parms keeper =
                                     new PIXCIDXXHitachiKPF102Parms();
    static {
        MuiParms.parmsListAndLoad(keeper);
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.rs232parm.length < 16))
            keeper = new PIXCIDXXHitachiKPF102Parms();
    }

    public Object getParmsSaveee() {
        return keeper;
    }

    public void setParmsSaveee(Object x) {
        keeper = (PIXCIDXXHitachiKPF102Parms) x;
    }

}
