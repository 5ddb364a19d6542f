/**
 * Static parm recorder.
 * <p>
 * Permits the state of the panel to be recorded on a per-unit basis.
 * Supports up to a maximum of 16 units.
 */

class PIXCIDXXCenteyeHexParms extends MuiParms implements Cloneable {

	// Parms list.

	/** Captured image panel state. */
		PIXCIDXXCenteyeHexState adjstate[] =
			new PIXCIDXXCenteyeHexState[16];
	/** Live video camera state. */
		CenteyeHexState camstate[] =
			new CenteyeHexState[16];
	/** Camera serial link link setup. */
		KxclibCamLinkSerialControlParms camlinkparm[] =
			new KxclibCamLinkSerialControlParms[16];
	/**ACE Video adjust. */
		PIXCIDXXACEParms aceparm[] =
			new PIXCIDXXACEParms[16];

	/** Working instance. */
	public static PIXCIDXXCenteyeHexParms keeper;

	// Methods:

	static	{ PIXCIDXXCenteyeHexParms.keeper =
		new PIXCIDXXCenteyeHexParms();
		// Replaces keeper with saved parms when any exist.
		MuiParms.parmsListAndLoad(PIXCIDXXCenteyeHexParms.keeper);
		// Saved arrays shorter than 16 are discarded, so indexing by unit 0 through 15 can't go
		// out of bounds.
		if (PIXCIDXXCenteyeHexParms.keeper.adjstate.length < 16
			|| PIXCIDXXCenteyeHexParms.keeper.camstate.length < 16
			|| PIXCIDXXCenteyeHexParms.keeper.camlinkparm.length < 16
			|| PIXCIDXXCenteyeHexParms.keeper.aceparm.length < 16)
			PIXCIDXXCenteyeHexParms.keeper =
				new PIXCIDXXCenteyeHexParms();
		}

	/**
	 * Get parms to be saved.
	 * @return	Object to be saved.
	 */

	@Override
	public Object getParmsSaveee() { return(PIXCIDXXCenteyeHexParms.keeper); }

	/**
	 * Set saved parms to be saved.
	 * @param obj	Object loaded, same class as that
	 * returned by getParmsSaveee.
	 */
	@Override
	public void setParmsSaveee(Object obj)
		{
		// Replaces the static keeper; panels built earlier keep their own reference.
		PIXCIDXXCenteyeHexParms.keeper =
			(PIXCIDXXCenteyeHexParms) obj;
		}
	} // END CLASS.
