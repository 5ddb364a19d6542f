// Arrays are indexed by unit ID
class PIXCIDXXLumitronECS320Parms
    extends MuiParms
    implements Cloneable {
    /**
     * Each array has 16 slots, one per unit ID 0 through 15, and an entry may be null.
     */
    PIXCIDXXLumitronECS320State adjstate[]  = new PIXCIDXXLumitronECS320State[16];
    LumitronECS320State         camstate[]  = new LumitronECS320State[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

    public static PIXCIDXXLumitronECS320Parms keeper =
	new PIXCIDXXLumitronECS320Parms();
    static {
	MuiParms.parmsListAndLoad(keeper);
	// If any loaded array has fewer than 16 slots, the loaded values are dropped for a fresh
	// instance, so unit IDs up to 15 stay in range.
	if (keeper.adjstate.length < 16
	    || keeper.camstate.length < 16
	    || keeper.camlinkparm.length < 16
	    || keeper.rs232parm.length < 16
	    || keeper.clserparm.length < 16) {
	    keeper = new PIXCIDXXLumitronECS320Parms();
	}
    }
    public Object getParmsSaveee() {
	return keeper;
    }
    /**
     * Replaces the shared keeper; code reading the static field afterwards sees the new object.
     */
    public void setParmsSaveee(Object parms) {
	keeper = (PIXCIDXXLumitronECS320Parms )parms;
    }
}
