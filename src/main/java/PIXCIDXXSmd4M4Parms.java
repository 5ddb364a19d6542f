/**
 * Holds, in one static keeper, 16 per-unit slots each for adjust state, camera state and serial
 * parameters, loaded once when the class initializes.
 */
class PIXCIDXXSmd4M4Parms extends MuiParms implements Cloneable {
	PIXCIDXXSmd4M4State[] adjstate = new PIXCIDXXSmd4M4State[16]; 
	SMD4M4State[] camstate = new SMD4M4State[16]; 
	RS232SerialControlParms[] rs232parm
		= new RS232SerialControlParms[16];
	public static PIXCIDXXSmd4M4Parms keeper;
	static {
		keeper = new PIXCIDXXSmd4M4Parms();
		MuiParms.parmsListAndLoad(keeper);   
		// A loaded set with any array shorter than 16 is dropped for a fresh one.
		if (keeper.adjstate.length < 16
				|| keeper.camstate.length < 16
				|| keeper.rs232parm.length < 16
				) {
			keeper = new PIXCIDXXSmd4M4Parms();
		}
	}

	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	@Override
	public void setParmsSaveee(Object parms) {
		keeper = (PIXCIDXXSmd4M4Parms)parms;
	}

}
