/**
 *	Retains settings for
 *	{@link PIXCIDXXIllunisCmvAdjust PIXCIDXXIllunisCmvAdjust}.
 */

class PIXCIDXXIllunisCmvParms extends MuiParms 
		implements Cloneable {
	/**
	 * Slots are indexed by unit ID for adjustment state, camera state, serial control and
	 * white-balance parameters, and stay null until something is kept.
	 */
	PIXCIDXXIllunisCmvState[] adjstate =
		new PIXCIDXXIllunisCmvState[16];
	IllunisCmvState[] camstate = 
		new IllunisCmvState[16];
	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = 
		new PIXCIDXXWhiteBalanceParms[16];

	/** Parms retention instance. */

	public static PIXCIDXXIllunisCmvParms keeper;

	static {
		keeper = new PIXCIDXXIllunisCmvParms();
		MuiParms.parmsListAndLoad(keeper);
		// An instance whose arrays have fewer than 16 slots is swapped for a fresh one, so no unit
		// index up to 15 fails.
		if (keeper.adjstate.length < 16 ||
		    keeper.camstate.length < 16 ||
		    keeper.wbparm.length < 16 ||
		    keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXIllunisCmvParms();
	}

	/* See MuiParms. */

	public Object getParmsSaveee() {
		return keeper;
	}

	/* See MuiParms. */

	public void setParmsSaveee(Object o) {
		// Replaces the shared instance, so later reads of keeper see o.
		keeper = (PIXCIDXXIllunisCmvParms) o;
	}

}
