class PIXCIDXXBaslerL50Parms
	extends MuiParms
	implements Cloneable
{
	/**
	 * Indexed by unit ID, 0 to 15. An entry stays null until a panel for that unit is disposed.
	 */
	PIXCIDXXBaslerL50State[] adjstate = new PIXCIDXXBaslerL50State[ 16 ];
		 /* Records response to last user adjustments
			for each unit */

	public static PIXCIDXXBaslerL50Parms keeper;
	/**
	 * Loaded once at class init. A stored array shorter than 16 is discarded for defaults, so unit
	 * indexes stay in bounds.
	 */
	static
	{
		keeper = new PIXCIDXXBaslerL50Parms ();
		MuiParms.parmsListAndLoad (keeper); // read if any

		// protect against stored arrays that are too short
		if (	keeper.adjstate . length < 16 )
						keeper = new PIXCIDXXBaslerL50Parms ();

	}

	public Object getParmsSaveee ()
	{
		return keeper;
	}

	/**
	 * A non-matching object throws ClassCastException.
	 */
	public void setParmsSaveee (Object pars)
	{
		keeper = (PIXCIDXXBaslerL50Parms) pars;
	}
}
