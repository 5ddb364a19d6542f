/**
*Saved camera and state parameters for PIXCIDXXHitachiKPFD30 class.
*/
class PIXCIDXXHitachiKPFD30Parms extends MuiParms implements Cloneable {
	
	/**
	 * Each array has 16 slots, all starting null; the static block keeps a keeper only when all
	 * five arrays hold at least 16 entries.
	 */
	PIXCIDXXHitachiKPFD30State adjstate[] = new PIXCIDXXHitachiKPFD30State[16];
	HitachiKPFD30State camstate[] = new HitachiKPFD30State[16];
	KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
	RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

	/**
	 * Shared by every instance. It is first passed to MuiParms.parmsListAndLoad, then swapped for
	 * a fresh instance with all slots null if any array is shorter than 16.
	 */
	public static PIXCIDXXHitachiKPFD30Parms keeper = new PIXCIDXXHitachiKPFD30Parms();

	static {
		// Set up parameters keeper.
		MuiParms.parmsListAndLoad(keeper);
		// Restrict to allowed number of boards.
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16
		|| keeper.camlinkparm.length < 16 || keeper.rs232parm.length < 16
		|| keeper.clserparm.length < 16) keeper = new PIXCIDXXHitachiKPFD30Parms();
	}

	public PIXCIDXXHitachiKPFD30Parms() {
		super();
	}

	/**
	 * Returns the static keeper, not this object, so every instance reports the same shared
	 * parameters.
	 */
	public Object getParmsSaveee () {
		return keeper;
	}

	/**
	 * Replaces the shared keeper for all users; a value of another class throws
	 * ClassCastException.
	 */
	public void setParmsSaveee (Object val) {
		keeper = (PIXCIDXXHitachiKPFD30Parms)val;
	}
}
