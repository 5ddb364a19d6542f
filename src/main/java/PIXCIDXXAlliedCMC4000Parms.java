// ====================================================================


/**
	Persistent user settings, one entry per unit.
*/
class PIXCIDXXAlliedCMC4000Parms extends MuiParms implements Cloneable {
	PIXCIDXXAlliedCMC4000State adjstate[];
	AlliedCMC4000State camstate[];
	KxclibCamLinkSerialControlParms camlinkparm[];
	PIXCIDXXWhiteBalanceParms wbparm[];

	/**
	 * Each of the four arrays gets 16 slots, indexed by unit number 0 to 15; the slots start null,
	 * so each one must be created before it is read.
	 */
	PIXCIDXXAlliedCMC4000Parms() {
		super();
		adjstate = new PIXCIDXXAlliedCMC4000State[16];
		camstate = new AlliedCMC4000State[16];
		camlinkparm = new KxclibCamLinkSerialControlParms[16];
		wbparm = new PIXCIDXXWhiteBalanceParms[16];
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	/**
	 * Replaces the shared keeper with the object handed back by the save machinery; an object of
	 * any other class throws ClassCastException.
	 */
	public void setParmsSaveee(Object savee) {
		keeper = (PIXCIDXXAlliedCMC4000Parms) savee;
	}

	public static PIXCIDXXAlliedCMC4000Parms keeper;

	static {
		keeper = new PIXCIDXXAlliedCMC4000Parms();
		// If a loaded copy has any array shorter than 16, it is thrown away for fresh defaults, so
		// unit indexes up to 15 stay in bounds.
		MuiParms.parmsListAndLoad(keeper);

		/* in case of possible changes in array struct */
		if (keeper.adjstate.length < 16
		|| keeper.camstate.length < 16
		|| keeper.wbparm.length < 16
		|| keeper.camlinkparm.length < 16)
			keeper = new PIXCIDXXAlliedCMC4000Parms();
	}

// ====================================================================
}
