/**
 * Holds per-unit state arrays with 16 slots each; the static keeper is the one instance handed out
 * and replaced through getParmsSaveee and setParmsSaveee.
 */
class FWLIBDVC1300Parms extends MuiParms implements Cloneable {
	FWLIBDVC1300State adjstate[];			// one per unit, see keeper
	DVC1300State camstate[];				// one per unit, see keeper
	DVCcViewState camcvstate[];				// one per unit, see keeper
	RS232SerialControlParms rs232parm[];	// one per unit, see keeper
	KxclibFireWireSerialControlParms
		      firewireparm[];				// one per unit, see keeper
	PIXCIDXXWhiteBalanceParms
        wbparm[];			                // one per unit, see keeper
	PIXCIDXXDVCAGCParms
        agcparm[]; 			                // one per unit, see keeper

	public static FWLIBDVC1300Parms keeper;
	static {
		// Setup the parameter keeper.
		keeper = new FWLIBDVC1300Parms();
		parmsListAndLoad(keeper);
		// Unit-indexed access assumes 16 slots, so a loaded keeper with any shorter array is
		// dropped for a fresh one whose slots are all null.
		if (   keeper.adjstate.length   < 16
			|| keeper.camstate.length   < 16
			|| keeper.camcvstate.length < 16
			|| keeper.rs232parm.length  < 16
			|| keeper.agcparm.length    < 16
			|| keeper.wbparm.length     < 16
			|| keeper.firewireparm.length<16 ) {
			// Clear bogus keeper data.
			keeper = new FWLIBDVC1300Parms();
		}
	}

	/**
	 * All slots start null until a panel fills its unit's entry.
	 */
	public FWLIBDVC1300Parms() {
		adjstate      = new FWLIBDVC1300State      [16];
		camstate      = new DVC1300State           [16];
		camcvstate    = new DVCcViewState          [16];
		rs232parm     = new RS232SerialControlParms[16];
		firewireparm  = new KxclibFireWireSerialControlParms
			                                       [16];
		wbparm        = new PIXCIDXXWhiteBalanceParms
			                                       [16];
		agcparm       = new PIXCIDXXDVCAGCParms    [16];
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object object) {
		keeper = (FWLIBDVC1300Parms) object;
	}
}
