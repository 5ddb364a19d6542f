/**
 * PIXCIDXXSV9001Parms.
 * Saved parameters kept in parallel arrays of 16 entries; the same index
 * into each array belongs together.
 */

class PIXCIDXXSV9001Parms extends MuiParms implements Cloneable {
    /**
     * Only the arrays are allocated here; every entry starts null.
     */
    PIXCIDXXSV9001State adjstate[] =
        new PIXCIDXXSV9001State[16];
    SiliconVideo9001State camstate[] =
        new SiliconVideo9001State[16];
    SerialControlParms i2cparm[] =
        new SerialControlParms[16];
    PIXCIDXXWhiteBalanceParms wb9mparm[] =
        new PIXCIDXXWhiteBalanceParms[16];
    PIXCIDXXWhiteBalanceParms wb9tparm[] =
        new PIXCIDXXWhiteBalanceParms[16];
    PIXCIDXXWhiteBalanceParms wb9pparm[] =
        new PIXCIDXXWhiteBalanceParms[16];
    PIXCIDXXSV9001AGCParms agcparm[] =
        new PIXCIDXXSV9001AGCParms[16];
	KxclibCamLinkSerialControlParms camlinkparm[] =
             new KxclibCamLinkSerialControlParms[16];
			 
    /**
     * Single shared set of saved parameters, replaced as a whole by setParmsSaveee or by the reset
     * below.
     */
    public static PIXCIDXXSV9001Parms keeper;
    static {
        // Saved values are loaded into a keeper built with 16-entry arrays; a length under 16 in
        // any of the eight arrays afterwards resets it to defaults, keeping indexes 0 to 15 in
        // range.
        PIXCIDXXSV9001Parms.keeper = new PIXCIDXXSV9001Parms();
        MuiParms.parmsListAndLoad(PIXCIDXXSV9001Parms.keeper);
        // discard loaded parameters whose arrays are too short
        if (PIXCIDXXSV9001Parms.keeper.adjstate.length<16||
            PIXCIDXXSV9001Parms.keeper.camstate.length<16||
            PIXCIDXXSV9001Parms.keeper.i2cparm.length<16||
            PIXCIDXXSV9001Parms.keeper.agcparm.length<16||
            PIXCIDXXSV9001Parms.keeper.wb9mparm.length<16||
            PIXCIDXXSV9001Parms.keeper.wb9tparm.length<16||
            PIXCIDXXSV9001Parms.keeper.wb9pparm.length<16||
            PIXCIDXXSV9001Parms.keeper.camlinkparm.length<16
        ) PIXCIDXXSV9001Parms.keeper = new PIXCIDXXSV9001Parms();
    }
    /**
     * Both accessors work on the static keeper, so every instance saves and restores the same
     * shared object.
     */
    public Object getParmsSaveee() {
        return PIXCIDXXSV9001Parms.keeper;
    }
    public void setParmsSaveee(Object o) {
        PIXCIDXXSV9001Parms.keeper = (PIXCIDXXSV9001Parms)o;
    }

}
