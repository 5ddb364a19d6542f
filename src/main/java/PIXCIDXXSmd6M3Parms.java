/**
 * Holds, in one static keeper, 16 per-unit slots each for adjust state, camera state, serial
 * parameters and white balance parameters. The keeper is loaded once when the class initializes
 * and exposed through the save hooks.
 */
class PIXCIDXXSmd6M3Parms extends MuiParms implements Cloneable {
	PIXCIDXXSmd6M3State[] adjstate = new PIXCIDXXSmd6M3State[16];
	SMD6M3State[] camstate = new SMD6M3State[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
	public static PIXCIDXXSmd6M3Parms keeper;
	static {
		keeper = new PIXCIDXXSmd6M3Parms();
		MuiParms.parmsListAndLoad(keeper);   
		// If any loaded array is shorter than 16 slots, the whole set is replaced with empty
		// defaults.
		if (keeper.adjstate.length < 16
				|| keeper.camstate.length < 16
				|| keeper.rs232parm.length < 16
				|| keeper.wbparm.length < 16
				) {
			keeper = new PIXCIDXXSmd6M3Parms();
		}
	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object parms) {
		keeper = (PIXCIDXXSmd6M3Parms)parms;
	}

}
