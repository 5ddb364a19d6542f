/**
 *	Retains settings for
 *	{@link PIXCIDXXIkegami141Adjust2 PIXCIDXXIkegami141Adjust2}.
 */

class PIXCIDXXIkegami141Parms extends MuiParms 
		implements Cloneable {
	/**
	 * One slot per unit ID used by the adjust panel; a null slot makes the panel build defaults.
	 */
	PIXCIDXXIkegami141State[] adjstate =
		new PIXCIDXXIkegami141State[16];
	Ikegami141State[] camstate =
		new Ikegami141State[16];
	RS232SerialControlParms[] rs232parm =
		new RS232SerialControlParms[16];

	/** Parms retention instance. */

	public static PIXCIDXXIkegami141Parms keeper;

	static {
		keeper = new PIXCIDXXIkegami141Parms();
		MuiParms.parmsListAndLoad(keeper);
		// If any array holds fewer than 16 slots, a fresh empty instance replaces keeper, so every
		// unit index stays in range.
		if (keeper.adjstate.length < 16 ||
		    keeper.camstate.length < 16 ||
		    keeper.rs232parm.length < 16)
			keeper = new PIXCIDXXIkegami141Parms();
	}

	/* See MuiParms. */

	public Object getParmsSaveee() {
		return keeper;
	}

	/* See MuiParms. */

	public void setParmsSaveee(Object o) {
		keeper = (PIXCIDXXIkegami141Parms) o;
	}

}
