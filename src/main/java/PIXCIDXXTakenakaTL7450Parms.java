/**
 * Keeps saved adjust states for up to 16 units in the static keeper. The static block loads saved
 * parameters and falls back to a fresh instance when the loaded array has fewer than 16 slots.
 */
class PIXCIDXXTakenakaTL7450Parms extends MuiParms implements Cloneable {

	static public PIXCIDXXTakenakaTL7450Parms keeper =
		new PIXCIDXXTakenakaTL7450Parms();
	static {
		parmsListAndLoad(keeper);
		if (keeper.adjstate.length < 16) {
			keeper = new PIXCIDXXTakenakaTL7450Parms();
		}
	}

	PIXCIDXXTakenakaTL7450State[] adjstate =
		new PIXCIDXXTakenakaTL7450State[16];

    // Packaging for saving.
    public Object getParmsSaveee() { return (Object)keeper; }
    public void setParmsSaveee(Object parms) {
    	keeper = (PIXCIDXXTakenakaTL7450Parms) parms;
	}

}
