class PIXCIDXXHitachKPF102Parms extends MuiParms implements Cloneable
{
    /**
     * One slot per unit, indexed by getUnitID(), so unit IDs must stay below 16.
     */
    PIXCIDXXHitachKPF102State[] adjstate = new PIXCIDXXHitachKPF102State[16];
    HitachiKPF102State[] camstate = new HitachiKPF102State[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

    /* One instance of these parms is saved for all units;
     * unit-specific params are stored in slot [unit #]
     */
    public static PIXCIDXXHitachKPF102Parms keeper = new PIXCIDXXHitachKPF102Parms();
    static { parmsListAndLoad(keeper);
    // Loaded parms with fewer than 16 slots are dropped and replaced with fresh defaults for every
    // unit.
    if (keeper.adjstate.length<16 ||keeper.camstate.length<16 ||keeper.rs232parm.length<16)
	{ keeper = new PIXCIDXXHitachKPF102Parms(); }
    }

    public Object getParmsSaveee() { return keeper; }
    public void setParmsSaveee(Object sp) { keeper = (PIXCIDXXHitachKPF102Parms)sp; }

}
