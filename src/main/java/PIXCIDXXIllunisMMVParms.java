/**
 *	Retains settings for
 *	{@link PIXCIDXXIllunisMMVAdjust PIXCIDXXIllunisMMVAdjust}.
 */

class PIXCIDXXIllunisMMVParms extends MuiParms 
		implements Cloneable {
	/**
	 * Per-unit slots for adjustment state, camera state, serial control and white-balance
	 * parameters; a null entry means nothing is kept for that unit.
	 */
	PIXCIDXXIllunisMMVState[] adjstate =
		new PIXCIDXXIllunisMMVState[16];
	IllunisMMVState[] camstate = 
		new IllunisMMVState[16];
	KxclibCamLinkSerialControlParms[] camlinkparm =
		new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms[] wbparm = 
		new PIXCIDXXWhiteBalanceParms[16];

	/** Parms retention instance. */

	public static PIXCIDXXIllunisMMVParms keeper;

	static {
		keeper = new PIXCIDXXIllunisMMVParms();
		MuiParms.parmsListAndLoad(keeper);
		// Any array shorter than 16 slots makes keeper start over with a fresh instance, keeping
		// every unit index up to 15 valid.
		if (keeper.adjstate.length < 16 ||
		    keeper.camstate.length < 16 ||
		    keeper.wbparm.length < 16 ||
		    keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXIllunisMMVParms();
	}

	/* See MuiParms. */

	public Object getParmsSaveee() {
		return keeper;
	}

	/* See MuiParms. */

	public void setParmsSaveee(Object o) {
		// Replaces the shared instance, so all later uses of keeper see o.
		keeper = (PIXCIDXXIllunisMMVParms)o;
	}

}
