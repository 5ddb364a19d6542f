/**
 * HanVision Duo5M camera and adjustments parameters.
 * Mainly used to pass adjustments between different configurations and
 * to retain adjustment parameters.
 */

class PIXCIDXXHanVisionHVDUO5MParms extends MuiParms implements Cloneable {

	/** State. */
	PIXCIDXXHanVisionHVDUO5MState[] adjstate;

	/** State. */
	HanVisionHVDUO5MState[] camstate;

	/** State. */
	KxclibCamLinkSerialControlParms[] camlinkparm;
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

	/** State. */
	PIXCIDXXWhiteBalanceParms[] wbparm;

	/** Keeper. */
	public static PIXCIDXXHanVisionHVDUO5MParms keeper;

	/** Constructor. */

	public PIXCIDXXHanVisionHVDUO5MParms() {

		// Four parallel arrays of 16, one slot per unit, all starting null.
		adjstate = new PIXCIDXXHanVisionHVDUO5MState[16];
		camstate = new HanVisionHVDUO5MState[16];
		camlinkparm = new KxclibCamLinkSerialControlParms[16];
		wbparm = new PIXCIDXXWhiteBalanceParms[16];

	}

	/** Static initializer. */

	static {

		keeper = new PIXCIDXXHanVisionHVDUO5MParms();
		MuiParms.parmsListAndLoad(keeper);

		// If any loaded array is shorter than 16, the whole keeper is replaced and all loaded
		// settings are dropped.
		if (keeper.adjstate.length < 16 ||
				keeper.camstate.length < 16 ||
				keeper.wbparm.length < 16 ||
				keeper.camlinkparm.length < 16 ||
				keeper.rs232parm.length < 16 ||
				keeper.clserparm.length < 16)
			keeper = new PIXCIDXXHanVisionHVDUO5MParms();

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

		keeper = (PIXCIDXXHanVisionHVDUO5MParms) save;

	}

}
