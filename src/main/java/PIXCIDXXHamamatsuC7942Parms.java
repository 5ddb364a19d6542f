/**
 * Hamamatsu C7942 camera and adjustments parameters.
 * Mainly used to pass adjustments between different configurations and
 * to retain adjustment parameters.
 */

class PIXCIDXXHamamatsuC7942Parms extends MuiParms implements Cloneable {

	/** State. */
	PIXCIDXXHamamatsuC7942State[] adjstate;

	/** Keeper. */
	public static PIXCIDXXHamamatsuC7942Parms keeper;

	/** Constructor. */

	public PIXCIDXXHamamatsuC7942Parms() {

		// One slot per unit, indexed by getUnitID(). Slots start null, which makes a new panel use
		// default state.
		adjstate = new PIXCIDXXHamamatsuC7942State[16];

	}

	/** Static initializer. */

	static {

		keeper = new PIXCIDXXHamamatsuC7942Parms();
		MuiParms.parmsListAndLoad(keeper);

		// A loaded keeper with fewer than 16 slots is replaced, so indexing by unit stays in
		// range.
		if (keeper.adjstate.length < 16)
			keeper = new PIXCIDXXHamamatsuC7942Parms();

	}

	/*
	 * Object saved in parameter files.
	 */

	@Override
	public Object getParmsSaveee() {

		// Returns the shared keeper, not this instance.
		return(keeper);

	}

	/*
	 * Object restored from parameter files.
	 */

	@Override
	public void setParmsSaveee(Object save) {

		keeper = (PIXCIDXXHamamatsuC7942Parms) save;

	}

}
