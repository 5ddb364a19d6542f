/**
 * Keeps the persisted per-unit settings for the Q650 adjuster in one shared keeper: sixteen slots
 * each of adjuster state, camera state and RS-232 parameters, indexed by unit ID and filled and
 * read by the adjuster.
 */
class PIXCIDXXBiophQ650Parms extends MuiParms implements Cloneable {
	// camera state, adjuster state, and serial parms
	PIXCIDXXBiophQ650State[] adjstate = new PIXCIDXXBiophQ650State[16];
	BioPhotonicsQ650State[] camstate = new BioPhotonicsQ650State[16];
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

	public static PIXCIDXXBiophQ650Parms keeper;
	static {
		keeper = new PIXCIDXXBiophQ650Parms();
		// A loaded keeper with any array shorter than 16 is replaced by an empty one.
		MuiParms.parmsListAndLoad(keeper);
		// if version changed pick up parms lost
		if (keeper.adjstate.length < 16
				|| keeper.camstate.length < 16
				|| keeper.rs232parm.length < 16
				)
			keeper = new PIXCIDXXBiophQ650Parms();

	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object parms) {
		keeper = (PIXCIDXXBiophQ650Parms) parms;
	}
}
