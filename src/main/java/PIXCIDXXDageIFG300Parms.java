	// storage for parameters saved at program shutdown
class PIXCIDXXDageIFG300Parms extends MuiParms  implements Cloneable {

	/**
	 * Each array is indexed by unit id, with 16 slots.
	 */
	PIXCIDXXDageIFG300State [] adjstate = new PIXCIDXXDageIFG300State[16];
	DageMTIIFG300State [] camstate = new DageMTIIFG300State[16];
	RS232SerialControlParms [] rs232parm = new RS232SerialControlParms[16];

	/* class attribute that keeps the frame grabber parameters */
	public static PIXCIDXXDageIFG300Parms keeper = null;
	static {	// treat like C++ static co'tor
		// Loads saved values into keeper. If any loaded array is shorter than 16, all of them fall
		// back to defaults, so unit ids 0 to 15 stay in range.
		keeper = new PIXCIDXXDageIFG300Parms();
		parmsListAndLoad(keeper);
		// if the loaded arrays are too short, start over with defaults
		if (keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.rs232parm.length < 16
		)
			keeper = new PIXCIDXXDageIFG300Parms();
		}

PIXCIDXXDageIFG300Parms() {
}

/** superclass transactor methods **/

@Override
public Object getParmsSaveee() {
	// Returns the static keeper, not this instance.
	return keeper;
	}

@Override
public void setParmsSaveee(Object o) {
	// Replaces the static keeper shared by every adjust panel.
	keeper = (PIXCIDXXDageIFG300Parms)o;
	}

}
