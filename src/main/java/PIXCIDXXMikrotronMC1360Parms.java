// Arrays are indexed by unit ID
class PIXCIDXXMikrotronMC1360Parms
    extends MuiParms
    implements Cloneable {
    /**
     * Each array has 16 slots, one per unit ID 0 through 15, and an entry may be null.
     */
    PIXCIDXXMikrotronMC1360State adjstate[]  = new PIXCIDXXMikrotronMC1360State[16];
    MikrotronMC1360State         camstate[]  = new MikrotronMC1360State[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];
    
    public static PIXCIDXXMikrotronMC1360Parms keeper = new PIXCIDXXMikrotronMC1360Parms();
    
    static {
	MuiParms.parmsListAndLoad(keeper);
	// If any loaded array has fewer than 16 slots, the loaded values are dropped for a fresh
	// instance, keeping unit IDs up to 15 in range.
	if (keeper.adjstate.length < 16
	    || keeper.camstate.length < 16
	    || keeper.wbparm.length < 16
	    || keeper.camlinkparm.length < 16) {
	    keeper = new PIXCIDXXMikrotronMC1360Parms();
	}
    }
    public Object getParmsSaveee() {
	return keeper;
    }
    /**
     * Replaces the shared keeper seen by later reads of the static field.
     */
    public void setParmsSaveee(Object parms) {
	keeper = (PIXCIDXXMikrotronMC1360Parms )parms;
    }
}
