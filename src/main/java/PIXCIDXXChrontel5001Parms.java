/**
 * Adjust panel parameters included in the parameters save file.
 *
 * <p>
 * This is a supporting class for PIXCIDXXChrontel5001Adjust and PIXCIDXXChrontel5001Adjust2.
 * <P>
 * This class has a public static instance called keeper, manifesting the adjust panel state.
 */
class PIXCIDXXChrontel5001Parms extends MuiParms
		implements
		Cloneable
	{

	/**
	 * Panel states, one element for each capture unit.
	 */
	PIXCIDXXChrontel5001State
								adjstate[]= new PIXCIDXXChrontel5001State[16];

	/**
	 * The Saveee object instance returned by getParmsSaveee(). Not used directly by the panel.
	 * static{} loads the information stored in the keeper from the program parameters.
	 */
	public static PIXCIDXXChrontel5001Parms	keeper	;

	static
		{

		keeper= new PIXCIDXXChrontel5001Parms();

		// Loading can replace keeper through setParmsSaveee, so the check below reads the loaded
		// object.
		MuiParms.parmsListAndLoad(keeper);

		// Discard loaded parameters with too few panel states.
		if (keeper.adjstate.length < 16) {

			keeper= new PIXCIDXXChrontel5001Parms();
		}
	}

	/**
	 * Used by parameter management code to collect the Saveee for storage.
	 *
	 * @return The keeper object instance.
	 */
	public Object
	getParmsSaveee(
		)
		{

		return (keeper);
	}

	/**
	 * Used by parameter load code to replace the keeper object instantiation with loaded values.
	 */
	public void
	setParmsSaveee(
		Object o
		)
		{

		// This replaces only the static reference. A panel that copied keeper into a field earlier
		// keeps the old instance.
		keeper= (PIXCIDXXChrontel5001Parms)o;
	}

}
