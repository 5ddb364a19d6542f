/**
*Saved camera and state parameters for PIXCIDXXHitachiKPFM500WCL class.
*/
class PIXCIDXXHitachiKPFM500WCLParms extends MuiParms implements Cloneable {

	/**
	 * Four arrays of 16 slots, all starting null; this class has no RS232 or CamLink COM arrays.
	 */
	PIXCIDXXHitachiKPFM500WCLState adjstate[] = new PIXCIDXXHitachiKPFM500WCLState[16];
	HitachiKPFM500WCLState camstate[] = new HitachiKPFM500WCLState[16];
	KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
	PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];
	/**
	 * Single shared instance. After MuiParms.parmsListAndLoad, it is replaced by a fresh one if
	 * any of the four arrays is shorter than 16.
	 */
	public static PIXCIDXXHitachiKPFM500WCLParms keeper =
		new PIXCIDXXHitachiKPFM500WCLParms();

	static {
		// Set up parameters keeper.
		MuiParms.parmsListAndLoad(keeper);
		// Restrict to allowed number of boards.
		if (keeper.adjstate.length < 16 || keeper.camstate.length < 16
			|| keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16) {
			keeper = new PIXCIDXXHitachiKPFM500WCLParms();
		}
	}

	public PIXCIDXXHitachiKPFM500WCLParms () {
		super();
	}

	/**
	 * Gives back the shared static keeper whichever instance is asked.
	 */
	public Object getParmsSaveee () {
		return keeper;
	}

	/**
	 * The cast throws ClassCastException for a value of any other class.
	 */
	public void setParmsSaveee (Object val) {
		keeper = (PIXCIDXXHitachiKPFM500WCLParms)val;
	}
}
