/**
 * HanVision Duo3 camera and adjustments parameters.
 * Mainly used to pass adjustments between different configurations and
 * to retain adjustment parameters.
 */

class PIXCIDXXHanVisionHVDUO3Parms extends MuiParms implements Cloneable {

	/** State. */
	PIXCIDXXHanVisionHVDUO3State[] adjstate;

	/** State. */
	HanVisionHVDUO3State[] camstate;

	/** State. */
	KxclibCamLinkSerialControlParms[] camlinkparm;
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

	/** State. */
	PIXCIDXXWhiteBalanceParms[] wbparm;

	/** Keeper. */
	public static PIXCIDXXHanVisionHVDUO3Parms keeper;

	/** Constructor. */

	public PIXCIDXXHanVisionHVDUO3Parms() {

		// Four parallel arrays of 16, one slot per unit, all starting null.
		adjstate = new PIXCIDXXHanVisionHVDUO3State[16];
		camstate = new HanVisionHVDUO3State[16];
		camlinkparm = new KxclibCamLinkSerialControlParms[16];
		wbparm = new PIXCIDXXWhiteBalanceParms[16];

	}

	/** Static initializer. */

	static {

		keeper = new PIXCIDXXHanVisionHVDUO3Parms();
		MuiParms.parmsListAndLoad(keeper);

		// If any loaded array is shorter than 16, the whole keeper is replaced and all loaded
		// settings are dropped.
		if (keeper.adjstate.length < 16 ||
				keeper.camstate.length < 16 ||
				keeper.wbparm.length < 16 ||
				keeper.camlinkparm.length < 16 ||
				keeper.rs232parm.length < 16 ||
				keeper.clserparm.length < 16)
			keeper = new PIXCIDXXHanVisionHVDUO3Parms();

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

		keeper = (PIXCIDXXHanVisionHVDUO3Parms) save;

	}

}
